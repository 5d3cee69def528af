package MelvaTor.Games.common;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.util.Vector;

/**
 * The board a game is shown on. Game coordinates are mapped to display cells through
 * coordToBoard; the board picture, its cells and origin come from the subclass.
 */
public abstract class GameBoard extends Canvas
{
  private static final String[] playerName = {"White", "Black"};

  /**
   * Indexes of the hot cell images: the shown move's first and last square, the clicked cell.
   */
  private static final int
      HOT_FIRST            = 0,
      HOT_LAST             = 1,
      HOT_CLICKED          = 2;

  protected Sequence theSequence;
  protected GamePlayer theGamePlayer;
  protected Vector thePieces = new Vector();
  protected Point[][] coordToBoard;
  protected boolean boardIsFlipped;
  protected Point clickedCoord;

  private MediaTracker theTracker = new MediaTracker(this);
  private Image[] boardImg = new Image[2];
  private Image[] hotCellImg;
  private Image[] playerImg = new Image[2];
  private Dimension theCellSize;
  private Point theOrigin;
  private int theColumns, theRows;

  public GameBoard(Sequence pSequence, GamePlayer pOwner)
  {
    theSequence = pSequence;
    theGamePlayer = pOwner;
    loadImages();
    makeMappings();
    addMouseListener(new MouseAdapter()
      {
        public void mousePressed(MouseEvent pEvent)
        { clickAt(pEvent.getPoint()); }
      });
  }

  protected abstract boolean loadImages();
  protected abstract void makeMappings();
  protected abstract void setupInitialPosition();
  protected abstract GameMove paramToMove(int pPlayer, int pMoveNo, String pMoveParam);
  public abstract Image getPieceImage(int pPlayer, int pPieceKind);
  public abstract String getPieceKindName(int pPiece);
  public abstract int getAlignToKind();
  public abstract String kindToString(int pKind);

  /**
   * The boards sheet holds the board as seen unflipped, then flipped, side by side.
   */
  protected void splitBoardsImage(Image pImage)
  { splitImage(pImage,boardImg); }
  protected void splitHotCellsImage(Image pImage, int pCount)
  {
    hotCellImg = new Image[pCount];
    splitImage(pImage,hotCellImg);
  }
  private void splitImage(Image pImage, Image[] pParts)
  {
    int aWi = pImage.getWidth(this)/pParts.length;
    int aHe = pImage.getHeight(this);
    for (int c1=0; c1<pParts.length; c1++)
    {
      pParts[c1] = theGamePlayer.createImage(
                   new FilteredImageSource(
                     pImage.getSource(),
                     new CropImageFilter(aWi*c1,0,aWi,aHe)));
      prepareImage(pParts[c1]);
    }
  }

  protected void setPlayerImage(int pPlayer, Image pImage)
  { playerImg[pPlayer] = pImage; }

  protected void prepareImage(Image pImage)
  {
    prepareImage(pImage,this);
    theTracker.addImage(pImage,0);
  }
  protected boolean waitForImagesToBePrepared()
  {
    try
    {
      theTracker.waitForAll();
      return !theTracker.isErrorAny();
    }
    catch (InterruptedException anEx)
      { return false; }
  }

  /**
   * The kinds pFirstKind to pLastKind index the subclass's own tables (getPieceImage,
   * getPieceKindName, kindToString), so the base needs no table of its own for them.
   */
  protected void setupMapperTables(int pFirstKind, int pLastKind)
  {
  }

  /**
   * pOrigin is the top left of display cell (0,0); the board's columns and rows are those the board
   * picture holds within the margins the origin gives.
   */
  protected void setBoardDisplay(Dimension pCellSize, Point pOrigin)
  {
    theCellSize = pCellSize;
    theOrigin = pOrigin;
    theColumns = (boardImg[0].getWidth(this) - 2*pOrigin.x) / pCellSize.width;
    theRows = (boardImg[0].getHeight(this) - 2*pOrigin.y) / pCellSize.height;
    makeCoordToBoard();
  }
  private void makeCoordToBoard()
  {
    coordToBoard = new Point[theColumns][theRows];
    for (int c1=0; c1<theColumns; c1++)
      for (int c2=0; c2<theRows; c2++)
        coordToBoard[c1][c2] = (boardIsFlipped ?
                                new Point(theColumns-1-c1,c2) :
                                new Point(c1,theRows-1-c2));
  }

  public void flip()
  {
    boardIsFlipped = !boardIsFlipped;
    makeCoordToBoard();
    repaint();
  }

  public boolean validCoord(Point pCoord)
  { return pCoord.x >= 0 && pCoord.x < theColumns && pCoord.y >= 0 && pCoord.y < theRows; }

  public Point cellCenter(Point pCoord)
  {
    Point aCell = coordToBoard[pCoord.x][pCoord.y];
    return new Point(theOrigin.x + aCell.x*theCellSize.width + theCellSize.width/2,
                     theOrigin.y + aCell.y*theCellSize.height + theCellSize.height/2);
  }

  /**
   * The box of pImage centred on the cell of pCoord.
   */
  protected Rectangle imageBox(Image pImage, Point pCoord)
  {
    Point aCenter = cellCenter(pCoord);
    int aWi = pImage.getWidth(this);
    int aHe = pImage.getHeight(this);
    return new Rectangle(aCenter.x-aWi/2,aCenter.y-aHe/2,aWi,aHe);
  }

  /**
   * The display cell under pLocation, negative above or left of the origin.
   */
  protected Point boardCell(Point pLocation)
  {
    return new Point(Math.floorDiv(pLocation.x-theOrigin.x,theCellSize.width),
                     Math.floorDiv(pLocation.y-theOrigin.y,theCellSize.height));
  }

  public Point gameCoord(Point pLocation)
  {
    Point aCell = boardCell(pLocation);
    for (int c1=0; c1<theColumns; c1++)
      for (int c2=0; c2<theRows; c2++)
        if (coordToBoard[c1][c2].equals(aCell))
          return new Point(c1,c2);
    return null;
  }

  public String boardCellName(Point pCoord)
  {
    if (!validCoord(pCoord))
      return "--";
    return "" + (char)('A'+pCoord.x) + (pCoord.y+1);
  }
  public String coord2MoveToken(Point pCoord)
  { return boardCellName(pCoord); }

  public GamePiece pieceOn(Point pCoord)
  { return pieceOn(pCoord,true); }
  public GamePiece pieceOn(Point pCoord, boolean pOnBoardOnly)
  {
    if (!pOnBoardOnly || validCoord(pCoord))
      for (int c1=0; c1<thePieces.size(); c1++)
      {
        GamePiece aPiece = (GamePiece)thePieces.elementAt(c1);
        if (aPiece.coordPos.equals(pCoord))
          return aPiece;
      }
    return null;
  }

  public String getPlayerName(int pPlayer)
  { return playerName[pPlayer]; }

  public void repaint(Rectangle pRect)
  { repaint(pRect.x,pRect.y,pRect.width,pRect.height); }

  public Dimension getPreferredSize()
  { return new Dimension(boardImg[0].getWidth(this),boardImg[0].getHeight(this)+playerImg[0].getHeight(this)); }

  /**
   * The board picture, the hot cells, the pieces, then the player to move below the picture.
   */
  public void paint(Graphics pGraphics)
  {
    Image anImage = boardImg[boardIsFlipped ? 1 : 0];
    pGraphics.drawImage(anImage,0,0,this);
    int aPlayed = theSequence.thePlayedCount;
    if (aPlayed > 0)
    {
      GameMove aMove = (GameMove)theSequence.theMoves.elementAt(aPlayed-1);
      paintHotCell(pGraphics,aMove.firstElement(),HOT_FIRST);
      paintHotCell(pGraphics,aMove.lastElement(),HOT_LAST);
    }
    paintHotCell(pGraphics,clickedCoord,HOT_CLICKED);

    Vector aPieces = (Vector)thePieces.clone();
    for (int c1=0; c1<aPieces.size(); c1++)
      ((GamePiece)aPieces.elementAt(c1)).paint(pGraphics);

    Image aPlayerImage = playerImg[aPlayed%2];
    pGraphics.drawImage(aPlayerImage,(anImage.getWidth(this)-aPlayerImage.getWidth(this))/2,
                        anImage.getHeight(this),this);
  }
  /**
   * Only a Point is a cell; a drop's first element, a kind, has none.
   */
  private void paintHotCell(Graphics pGraphics, Object pCoord, int pIndex)
  {
    if (pCoord instanceof Point)
    {
      Rectangle aBox = imageBox(hotCellImg[pIndex],(Point)pCoord);
      pGraphics.drawImage(hotCellImg[pIndex],aBox.x,aBox.y,this);
    }
  }

  /**
   * A click on a cell or hand slot adds its token to the move being entered, marks it and names
   * the piece on it.
   */
  protected void clickAt(Point pLocation)
  {
    Point aCoord = gameCoord(pLocation);
    if (aCoord != null)
    {
      clickedCoord = aCoord;
      theGamePlayer.addMoveToken(coord2MoveToken(aCoord));
      GamePiece aPiece = pieceOn(aCoord,false);
      if (aPiece != null)
        theGamePlayer.setStatus(getPlayerName(aPiece.player)+" "+getPieceKindName(aPiece.kind));
      repaint();
    }
  }
}
