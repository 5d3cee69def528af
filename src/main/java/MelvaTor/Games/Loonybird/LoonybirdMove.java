/*
 * Represents one move as a list: the first element is the start square or, for a drop, an Integer
 * kind taken from the mover's hand, and the squares visited follow. goForward jumps the piece
 * through each square and collects captures into capturedPieces through removeTagged. goBack
 * returns the piece to its start and restores the captured pieces.
 */
package MelvaTor.Games.Loonybird;

import MelvaTor.Games.common.GameMove;
import MelvaTor.Games.common.Sequence;

import java.awt.Point;

public class LoonybirdMove extends GameMove
{
  /**
   * The player making the move, used to find the dropped piece in that player's hand.
   */
  protected int movePlayer;

  public LoonybirdMove(LoonybirdBoard pBoard,int pMovePlayer)
  {
    super(pBoard);
    movePlayer = pMovePlayer;
  }

  /**
   * Only the six compound kinds are promotion targets; King, Pawn or any other value, including
   * the -999 from move parsing, means no promotion.
   */
  public void setPromoteTo(int pKind)
  {
    switch (pKind)
    {
      case LoonybirdBoard.ROOK_BISHOP   :
      case LoonybirdBoard.ROOK_KNIGHT   :
      case LoonybirdBoard.BISHOP_ROOK   :
      case LoonybirdBoard.BISHOP_KNIGHT :
      case LoonybirdBoard.KNIGHT_ROOK   :
      case LoonybirdBoard.KNIGHT_BISHOP : promoteToKind = pKind;
                                          break;
      default                           : promoteToKind = LoonybirdBoard.OFFBOARD_PCE;
    }
  }

  protected void goForward()
  {
    // A start and at least one destination are needed; shorter moves do nothing.
    switch(size())
    {
      case 0 :  break;
      case 1 :  break;
      default:
        Object aCoord = firstElement();
        LoonybirdPiece aPiece;
        if (aCoord instanceof Point)
          aPiece = (LoonybirdPiece)theGameBoard.pieceOn((Point)aCoord);
        else
        if (aCoord instanceof Integer)
          aPiece = ((LoonybirdBoard)theGameBoard).findLoonybirdPiece
                     (((Integer)aCoord).intValue(),movePlayer,LoonybirdBoard.OFFBOARD_PCE);
        else
          break;

        if (aPiece != null)
        {
          if (animate)
            aPiece.blink(1);
          // The kind before the move is kept so goBack can undo a promotion.
          demoteToKind = aPiece.kind;
          for (int c1=1; c1<size(); c1++)
          {
            aPiece.prepareNewPosition((Point)elementAt(c1));
            // Pieces tagged by each jump are removed right after it, so later steps see the
            // updated board.
            promoted = aPiece.jump(animate,promoteToKind);
            ((LoonybirdBoard)theGameBoard).removeTagged(capturedPieces,animate);
            if (animate)
              Sequence.sleep(GameMove.getInBetweenBasics());
          }
        }
    }
  }

  protected void goBack()
  {
    // The moved piece is looked up on the move's last square; if none is there, the undo does
    // nothing.
    LoonybirdPiece aPiece = (LoonybirdPiece)theGameBoard.pieceOn
        ((Point)lastElement());
    if (aPiece != null)
    {
      Object aCoord = firstElement();
      Point aPos = null;

      // A drop goes back to the first free slot in the mover's hand rather than to a recorded
      // square.
      if (aCoord instanceof Point)
        aPos = (Point)aCoord;
      else
      if (aCoord instanceof Integer)
        aPos = ((LoonybirdBoard)theGameBoard).findFreeInHandCoord(movePlayer);
      else
        aPos = null;

      aPiece.prepareNewPosition(aPos);
      aPiece.jumpBack(animate);
      // The kind is reset before captured pieces return, and capturedPieces is emptied so a later
      // goForward starts fresh.
      if (promoted)
        aPiece.kind = demoteToKind;
      ((LoonybirdBoard)theGameBoard).restorePieces(capturedPieces,animate);
      capturedPieces.removeAllElements();
    }
  }
}
