package MelvaTor.Games.common;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A piece on the board or in a hand. The Points handed in are copied: callers hand in Points of
 * their own tables and moves, and jump moves coordPos and newPos in place.
 */
public class GamePiece
{
  private static final long BLINK_MILLIS = 150;

  protected GameBoard theBoard;
  protected Point coordPos, newPos;
  public int kind, player;
  public boolean tagged;
  protected boolean hidden;

  public GamePiece(GameBoard pBoard, Point pCoord, int pPlayer, int pKind)
  {
    theBoard = pBoard;
    coordPos = new Point(pCoord);
    player = pPlayer;
    kind = pKind;
  }

  public Point getPos()
  { return coordPos; }

  public void setPos(Point pCoord, boolean pMustPaint)
  {
    Rectangle aRe = getPieceBox();
    coordPos = new Point(pCoord);
    if (pMustPaint)
    {
      aRe.add(getPieceBox());
      theBoard.repaint(aRe);
    }
  }

  public void prepareNewPosition(Point pCoord)
  { newPos = new Point(pCoord); }

  public void tag()
  { tagged = true; }

  public Rectangle getPieceBox()
  { return theBoard.imageBox(theBoard.getPieceImage(player,theBoard.getAlignToKind()),coordPos); }

  /**
   * Hides and shows the piece pTimes, with a pause after each change.
   */
  public void blink(int pTimes)
  {
    for (int c1=0; c1<2*pTimes; c1++)
    {
      hidden = !hidden;
      theBoard.repaint(getPieceBox());
      Sequence.sleep(BLINK_MILLIS);
    }
  }

  public void paint(Graphics pGraphics)
  {
    if (!hidden)
    {
      Image anImage = theBoard.getPieceImage(player,kind);
      Rectangle aBox = theBoard.imageBox(anImage,coordPos);
      pGraphics.drawImage(anImage,aBox.x,aBox.y,theBoard);
    }
  }
}
