/*
 * Holds the Loonybird board state: piece kinds and their codes, the starting layout for both
 * players, and each player's hand slots beyond the board rows. It also loads the board, hot-cell
 * and piece image sheets. Pieces live in the inherited thePieces vector. A capture is made by
 * tagging a piece and then calling removeTagged, which moves a captured non-pawn into the
 * opponent's hand; restorePieces undoes this. Move parameters are parsed into LoonybirdMove lists,
 * and hand slots get screen positions by extending the cell grid in cellCenter, which gameCoord
 * maps back.
 */
package MelvaTor.Games.Loonybird;

import MelvaTor.Games.common.GameBoard;
import MelvaTor.Games.common.GameMove;
import MelvaTor.Games.common.GamePiece;
import MelvaTor.Games.common.Sequence;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.util.StringTokenizer;
import java.util.Vector;

public class LoonybirdBoard extends GameBoard
{
  /**
   * Kind numbers index pieceKindName, pieceKindCode and the columns of the pieces image sheet;
   * PIECEKINDS is the count, not a kind.
   */
  public static final int
      KING                 = 0,
      ROOK_BISHOP          = 1,
      ROOK_KNIGHT          = 2,
      BISHOP_ROOK          = 3,
      BISHOP_KNIGHT        = 4,
      KNIGHT_ROOK          = 5,
      KNIGHT_BISHOP        = 6,
      PAWN                 = 7,
      PIECEKINDS           = 8;

  private static final String[] pieceKindName =
      {"King", "Rook Bishop", "Rook Knight", "Bishop Rook", "Bishop Knight",
       "Knight Rook", "Knight Bishop", "Pawn"};
  /**
   * Codes written by kindToString; stringToKind reads them back and also accepts N for the knight.
   */
  private static final String[] pieceKindCode =
      {"K", "RB", "RK", "BR", "BK", "KR", "KB", "P"};

  /**
   * Selectors for findLoonybirdPiece: OFFBOARD_PCE finds a piece not on a valid board cell,
   * ONBOARD_PCE one on the board, ANY_PCE either. OFFBOARD_PCE also serves as the no-promotion
   * kind in LoonybirdMove.setPromoteTo.
   */
  public static final int
      OFFBOARD_PCE         = -1,
      ANY_PCE              = 0,
      ONBOARD_PCE          = 1;

  /**
   * Indexed [player][kind] and filled by loadImages from the pieces sheet.
   */
  private Image[][] pieceImg;

  public static final String GIFROOT = "MelvaTor/Games/Loonybird/pics/";
  public static final int HOTCELLIMAGE_COUNT = 3;

  /**
   * Cell size and pixel origin handed to setBoardDisplay in makeMappings.
   */
  private static final Dimension cellSize = new Dimension(26,26);
  private static final Point origin = new Point(14,14+41);

  /**
   * Starting squares per player, paired by index with initialSetupKind: player 0 fills rows 0 and
   * 1, player 1 rows 6 and 5, with the back row listed first.
   */
  private static final Point[][] initialSetup =
     {{new Point(0,0),new Point(1,0),new Point(2,0),new Point(3,0),
       new Point(4,0),new Point(5,0),new Point(6,0),new Point(0,1),
       new Point(1,1),new Point(2,1),new Point(3,1),new Point(4,1),
       new Point(5,1),new Point(6,1)},
      {new Point(0,6),new Point(1,6),new Point(2,6),new Point(3,6),
       new Point(4,6),new Point(5,6),new Point(6,6),new Point(0,5),
       new Point(1,5),new Point(2,5),new Point(3,5),new Point(4,5),
       new Point(5,5),new Point(6,5)}};
  private static final int[][] initialSetupKind =
      {{ROOK_BISHOP,KNIGHT_ROOK,BISHOP_KNIGHT,KING,ROOK_KNIGHT,BISHOP_ROOK,KNIGHT_BISHOP,PAWN,PAWN,PAWN,PAWN,PAWN,PAWN,PAWN},
       {ROOK_BISHOP,KNIGHT_ROOK,BISHOP_KNIGHT,KING,ROOK_KNIGHT,BISHOP_ROOK,KNIGHT_BISHOP,PAWN,PAWN,PAWN,PAWN,PAWN,PAWN,PAWN}};
 /**
  * Seven hand slots per player beyond the board rows, at y = -2 for player 0 and y = 8 for player
  * 1. findFreeInHandCoord hands them out in this listed order, so player 0 fills from x = 6
  * downward.
  */
 private static final Point[][] inHandCoord =
      {{new Point(6,-2),new Point(5,-2),new Point(4,-2),new Point(3,-2),
        new Point(2,-2),new Point(1,-2),new Point(0,-2)},
       {new Point(0,8),new Point(1,8),new Point(2,8),new Point(3,8),
       new Point(4,8),new Point(5,8),new Point(6,8)}};

  public LoonybirdBoard(Sequence pSequence, LoonybirdPlayer pOwner)
  {
    super(pSequence,pOwner);
    setupInitialPosition();
  }

  /**
   * Loads the three sheets and waits for all of them; only when none failed are they cut into
   * board, hot-cell and piece images. The pieces sheet is a grid of two rows (player 0 on top) by
   * PIECEKINDS columns, so a 208 x 52 sheet gives 26 x 26 pieces. Returns false on a load error,
   * on an exception while waiting, or when waitForImagesToBePrepared fails.
   */
  protected boolean loadImages()
  {
    boolean loadsDone = false;

    if (pieceImg == null)
      pieceImg = new Image[2][PIECEKINDS];

    MediaTracker aTracker = new MediaTracker(this);
    Image aBoardsSheet = theGamePlayer.getImage(theGamePlayer.getCodeBase(),
        GIFROOT+"LoonybirdBoards.GIF");
    aTracker.addImage(aBoardsSheet,0);
    Image aHotCellsSheet = theGamePlayer.getImage(theGamePlayer.getCodeBase(),
        GIFROOT+"LoonybirdHotCells.GIF");
    aTracker.addImage(aHotCellsSheet,0);
    Image aPiecesSheet = theGamePlayer.getImage(theGamePlayer.getCodeBase(),
        GIFROOT+"LoonybirdPieces.GIF");
    aTracker.addImage(aPiecesSheet,0);

    try
    {
      aTracker.waitForAll();
      // An exception from waiting skips this line, leaving loadsDone false so nothing is split.
      loadsDone = ! aTracker.isErrorAny();
    }
    catch (Exception anEx)
      { System.out.println(anEx); }

    if (loadsDone)
    {
      splitBoardsImage(aBoardsSheet);
      splitHotCellsImage(aHotCellsSheet,HOTCELLIMAGE_COUNT);

      int aWi = aPiecesSheet.getWidth(this)/PIECEKINDS;
      int aHe = aPiecesSheet.getHeight(this)/2;
      for (int c1=0; c1<2; c1++)
      {
        for (int c2=0; c2<PIECEKINDS; c2++)
        {
          pieceImg[c1][c2] = theGamePlayer.createImage(
                             new FilteredImageSource(
                               aPiecesSheet.getSource(),
                               new CropImageFilter(aWi*c2,aHe*c1,aWi,aHe)));
          prepareImage(pieceImg[c1][c2]);
        }
        // Each player's image is that player's king image.
        setPlayerImage(c1,getPieceImage(c1,KING));
      }

      loadsDone = waitForImagesToBePrepared();
    }
    aBoardsSheet = null;
    return loadsDone;
  }

  public String getPieceKindName(int pPiece)
  { return pieceKindName[pPiece]; }
  public Image getPieceImage(int pPlayer, int pPieceKind)
  { return pieceImg[pPlayer][pPieceKind]; }
  public int getAlignToKind()
  { return KING; }

  protected void makeMappings()
  {
    setupMapperTables(KING,PAWN);
    setBoardDisplay(cellSize,origin);
  }

  /**
   * Maps a kind code to a kind number. Knights may be written N or K, so both "RN" and "RK" give
   * ROOK_KNIGHT, while a lone "K" is the king. Any unknown code, including "P", yields PAWN. The
   * comparison uses the token as passed; callers in this class pass upper-cased text.
   */
  public int stringToKind(String pToken)
  {
    int aKind = PAWN;
    pToken.toUpperCase();
    if (pToken.equals("K"))
      aKind = KING;
    else
    if (pToken.equals("RB"))
      aKind = ROOK_BISHOP;
    else
    if (pToken.equals("RN") || pToken.equals("RK"))
      aKind = ROOK_KNIGHT;
    else
    if (pToken.equals("BR"))
      aKind = BISHOP_ROOK;
    else
    if (pToken.equals("BN") || pToken.equals("BK"))
      aKind = BISHOP_KNIGHT;
    else
    if (pToken.equals("NR") || pToken.equals("KR"))
      aKind = KNIGHT_ROOK;
    else
    if (pToken.equals("NB") || pToken.equals("KB"))
      aKind = KNIGHT_BISHOP;
    return aKind;
  }
  public String kindToString(int pKind)
  { return pieceKindCode[pKind]; }



  /**
   * Rebuilds thePieces from each player's "<name>_Setup" parameter, which defaults to "setup" and
   * then uses the built-in tables. Otherwise the parameter is a list split on "," or ";" where
   * each token is a column letter, a 1-based row and an optional kind code: "D4RB" puts a Rook
   * Bishop at (3,3), and "C2" puts a pawn at (2,1). Entries whose coordinate fails validCoord are
   * dropped.
   */
  protected void setupInitialPosition()
  {
    String[] theSetups = new String[2];

    thePieces.removeAllElements();
    for (int c1=0; c1<2; c1++)
    {
      theSetups[c1] = theGamePlayer.fetchParameter(
                      getPlayerName(c1)+"_Setup","setup");
      if (theSetups[c1].equalsIgnoreCase("setup"))
        for (int c2=0; c2<initialSetup[c1].length; c2++)
        {
          Point aPos = initialSetup[c1][c2];
          if (validCoord(aPos))
            thePieces.addElement(new LoonybirdPiece(this,new Point(aPos.x,aPos.y),c1,initialSetupKind[c1][c2]));
        }
      else
      {
        StringTokenizer aParser =
            new StringTokenizer(theSetups[c1].toUpperCase(),",;");
        while(aParser.hasMoreTokens())
        {
          String aToken = aParser.nextToken().trim();
          // The column is read before the kind code is stripped; it matters only when a row
          // follows.
          int aX = aToken.charAt(0) - 'A';
          int aKind = PAWN;
          // Only a trailing letter marks a kind code, one letter such as "K" or two such as "RB";
          // a token without one is a pawn.
          if (Character.isLetter(aToken.charAt(aToken.length()-1)))
          {
            int aCodeLength = 1;
            if (aToken.length() > 1 && Character.isLetter(aToken.charAt(aToken.length()-2)))
              aCodeLength = 2;
            aKind = stringToKind(aToken.substring(aToken.length()-aCodeLength).trim());
            aToken = aToken.substring(0,aToken.length()-aCodeLength).trim();
          }
          // A token with no row, such as "RB" alone, is left empty here, so the parse throws and
          // the piece goes to the first free hand slot.
          try
          {
            int aY = Integer.parseInt(aToken.substring(1)) - 1;
            Point aPiecePos = new Point(aX,aY);
            if (validCoord(aPiecePos))
              thePieces.addElement(new LoonybirdPiece(this,aPiecePos,c1,aKind));
          }
          catch (Exception anEx)
          {
            // No board coordinate given: the piece starts in hand
            thePieces.addElement(new LoonybirdPiece(this,findFreeInHandCoord(c1),c1,aKind));
          }
        }
      }
    }
    thePieces.trimToSize();
  }

  /**
   * Parses one move parameter, upper-cased and split on "-" and "X". A first token ending in a
   * letter is a drop, and its kind is stored as an Integer first element: "RB-D4" gives
   * [ROOK_BISHOP, (3,3)]. Every other token is a square with trailing non-digits stripped. If it
   * ends in a letter, its last two characters are read as a promotion kind, so "C6-C7RB" gives
   * [(2,5), (2,6)] promoting to Rook Bishop. An unparseable row makes the whole move null.
   */
  protected GameMove paramToMove(int pPlayer, int pMoveNo, String pMoveParam)
  {
    if (pMoveParam == null)
      return null;

    String aToken;
    int aKind = -999;
    StringTokenizer aParser = new StringTokenizer(pMoveParam.toUpperCase(),"-X");
    LoonybirdMove aMove = new LoonybirdMove(this,pPlayer);
    int c1 = 0;

    while(aParser.hasMoreTokens())
    {
      aToken = aParser.nextToken().trim();
      c1++;
      if (Character.isLetter(aToken.charAt(aToken.length()-1)))
      {
        if (c1 == 1)
        {
          aKind = stringToKind(aToken);
          aMove.addElement(new Integer(aKind));
          continue;
        }
        aKind = stringToKind(aToken.substring(aToken.length()-2).trim());
      }
      else
        aKind = -999;

      int X = aToken.length()-1;
      int Y = 0;
      for (;X>=0; X--)
        if (Character.isDigit(aToken.charAt(X)))
          break;
      String aCoord = aToken.substring(0,X+1);
      // A token with no digit, such as a bare kind code after the first token, adds nothing.
      if (aCoord.length() == 0)
        continue;
      X = aCoord.charAt(0) - 'A';
      try
      {
        Y = Integer.parseInt(aCoord.substring(1)) - 1;
        Point aPiecePos = new Point(X,Y);
        if (validCoord(aPiecePos))
        {
          aMove.addElement(aPiecePos);
          // This runs for each accepted square, so the final square decides; a square with no code
          // sends -999, which setPromoteTo turns into no promotion.
          aMove.setPromoteTo(aKind);
        }
      }
      catch (Exception anEx)
      {
        aMove = null;
        break;
      }
    }
    return aMove;
  }

  /**
   * Board cells use the superclass layout. Other coordinates, such as hand slots, are placed by
   * extending the grid linearly from the centre of cell (0,0), using the screen steps to cells
   * (1,0) and (0,1) as the x and y unit vectors.
   */
  public Point cellCenter(Point pCoord)
  {
    if (validCoord(pCoord))
      return super.cellCenter(pCoord);

    Point aRoot = super.cellCenter(new Point(0,0));
    Point aPoint = super.cellCenter(new Point(1,0));
    Dimension aWiDim =  new Dimension(aPoint.x-aRoot.x,aPoint.y-aRoot.y);
    aPoint = super.cellCenter(new Point(0,1));
    Dimension aHeDim =  new Dimension(aPoint.x-aRoot.x,aPoint.y-aRoot.y);
    return new Point( aRoot.x + (aWiDim.width * pCoord.x) + (aHeDim.width * pCoord.y),
                      aRoot.y + (aWiDim.height * pCoord.x) + (aHeDim.height * pCoord.y));
  }

  public boolean isInHandCoord(Point pPos, int pPlayer)
  {
    int c1 = inHandCoord[pPlayer].length-1;
    while (c1>=0 && !pPos.equals(inHandCoord[pPlayer][c1]))
      c1--;
    return c1 >= 0;
  }
  /**
   * Checks player 1's slots first, then player 0's.
   */
  public boolean isInHandCoord(Point pPos)
  {
    int c1 = 1;
    while (c1>=0 && !isInHandCoord(pPos,c1))
      c1--;
    return c1 >= 0;
  }

  /**
   * A screen point outside the board is mapped by offsetting the coordinate held in
   * coordToBoard[0][0] by the cell from boardCell, with the signs reversed when the board is
   * flipped. The result is kept only if it is a hand slot, so other off-board points still give
   * null.
   */
  public Point gameCoord(Point pLocation)
  {
    Point aCoord = super.gameCoord(pLocation);
    if (aCoord == null)
    {
      Point aCell = boardCell(pLocation);
      aCoord = coordToBoard[0][0];
      aCoord = (boardIsFlipped ?
                new Point(aCoord.x - aCell.x, aCoord.y + aCell.y) :
                new Point(aCoord.x + aCell.x, aCoord.y - aCell.y));
      if (!isInHandCoord(aCoord))
        aCoord = null;
    }
    return aCoord;
  }

  /**
   * When boardCellName gives "--", the token becomes a space plus the kind code of the piece
   * there, e.g. " RB" for a hand piece; with no piece there it stays "--".
   */
  public String coord2MoveToken(Point pCoord)
  {
    String aToken = boardCellName(pCoord);
    if (aToken.equals("--"))
    {
      GamePiece aPiece = pieceOn(pCoord,false);
      if (aPiece != null)
        aToken = " "+kindToString(aPiece.kind);
    }
    return aToken;
  }

  /**
   * Scans thePieces from the end and returns the last-listed piece of that kind and player that
   * fits the position selector, or null. A continue keeps the found piece, and the loop ends
   * because aPiece is no longer null; falling out of the switch clears it and the scan goes on.
   */
  public LoonybirdPiece findLoonybirdPiece(int pKind, int pPlayer, int pOnBoard)
  {
    LoonybirdPiece aPiece = null;
    for (int c1=thePieces.size()-1; c1>=0 && aPiece==null; c1--)
    {
      aPiece = (LoonybirdPiece)thePieces.elementAt(c1);
      if (aPiece.kind == pKind && aPiece.player == pPlayer)
        switch (pOnBoard)
        {
          case OFFBOARD_PCE:  if (!validCoord(aPiece.getPos()))
                                continue;
                              break;
          case ANY_PCE:       continue;
          case ONBOARD_PCE:   if (validCoord(aPiece.getPos()))
                                continue;
                              break;
        }
       aPiece = null;
    }
    return aPiece;
  }


  /**
   * Returns the first unoccupied slot in inHandCoord order, or null when all seven are taken.
   */
  public Point findFreeInHandCoord(int pPlayer)
  {
    Point aCoord = null;
    for (int c1=0;
        c1<inHandCoord[pPlayer].length && aCoord==null;
        c1++)
    {
      aCoord = inHandCoord[pPlayer][c1];
      if (!isFreeCoord(aCoord))
        aCoord = null;
    }
    return aCoord;
  }

  public boolean isFreeCoord(Point pCoord)
  { return pieceOn(pCoord,false) == null; }

  /**
   * Removes every tagged piece, saving it in pRemoveStore when one is given. A tagged non-pawn
   * that stood on the board comes back as a new piece of the same kind in the opponent's first
   * free hand slot; tagged hand pieces, such as one used up by a promotion, are only removed.
   * Returns whether anything was removed, and repaints the union of the affected boxes when asked.
   */
  public synchronized boolean removeTagged(Vector pRemoveStore, boolean pMustPaint)
  {
    int aRemovedCount = 0;
    Rectangle aRe = new Rectangle();

    // The scan runs backward because removing index c1 shifts only later entries, and new hand
    // pieces are appended past c1, so no piece is visited twice.
    for (int c1=thePieces.size()-1; c1>=0; c1--)
    {
      LoonybirdPiece aPiece = (LoonybirdPiece)thePieces.elementAt(c1);
      if (aPiece.tagged)
      {
        if (pRemoveStore != null)
          pRemoveStore.addElement(aPiece);
        thePieces.removeElementAt(c1);
        aRemovedCount++;
        aRe.add(aPiece.getPieceBox());
        // A captured non-pawn goes into the opponent's hand
        if (aPiece.kind != PAWN && validCoord(aPiece.getPos()))
        {
          aPiece = new LoonybirdPiece
                       (this,findFreeInHandCoord(1-aPiece.player),
                             1-aPiece.player,aPiece.kind);
          thePieces.addElement(aPiece);
          aRe.add(aPiece.getPieceBox());
        }
      }
    }

    if (aRemovedCount > 0 && pMustPaint)
      repaint(aRe);

    return aRemovedCount > 0;
  }
  /**
   * Undoes removeTagged by putting stored pieces back from last stored to first, with their tags
   * cleared. A stored hand piece whose old slot is now taken moves to a free slot. For a piece
   * returning to the board, one opponent hand piece of its kind is removed, undoing the capture
   * transfer. Returns whether the store held anything; the store is not cleared here.
   */
  public synchronized boolean restorePieces(Vector pRemoveStore, boolean pMustPaint)
  {
    Rectangle aRe = new Rectangle();
    for (int c1=pRemoveStore.size()-1; c1>=0; c1--)
    {
      LoonybirdPiece aPiece = (LoonybirdPiece)pRemoveStore.elementAt(c1);
      aPiece.tagged = false;
      if (!validCoord(aPiece.getPos()) && !isFreeCoord(aPiece.getPos()))
      {
        aPiece.setPos(findFreeInHandCoord(aPiece.player),false);
      }
      thePieces.addElement(aPiece);
      aRe.add(aPiece.getPieceBox());
      if (validCoord(aPiece.getPos()))
      {
        aPiece = findLoonybirdPiece(aPiece.kind,1-aPiece.player,OFFBOARD_PCE);
        if (aPiece != null)
        {
          thePieces.removeElement(aPiece);
          aRe.add(aPiece.getPieceBox());
        }
      }
    }

    if (pMustPaint && !pRemoveStore.isEmpty())
      repaint(aRe);

    return !pRemoveStore.isEmpty();
  }
}
