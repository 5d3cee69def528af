/*
 * Moves a single piece between cells and applies a move's special effects: castling, which also
 * moves the corner piece past the king, en passant capture, and pawn promotion using a piece from
 * the opponent's hand. jump only tags captured and used-up pieces and leaves their removal to the
 * board's removeTagged. jumpBack reverses the position change, including the castling partner,
 * while the caller restores kinds and captures.
 */
package MelvaTor.Games.Loonybird;

import MelvaTor.Games.common.GamePiece;

import java.awt.Point;
import java.awt.Rectangle;

public class LoonybirdPiece extends GamePiece
{
  public LoonybirdPiece(LoonybirdBoard pBoard, Point pCoord, int pPlayer)
  { this(pBoard,pCoord,pPlayer,LoonybirdBoard.PAWN); }
  public LoonybirdPiece(LoonybirdBoard pBoard, Point pCoord, int pPlayer, int pKind)
  { super(pBoard,pCoord,pPlayer,pKind); }

  public boolean jump()
  { return jump(true,LoonybirdBoard.OFFBOARD_PCE); }
  /**
   * Moves from coordPos to newPos, set earlier through prepareNewPosition, and returns whether the
   * piece promoted; it does nothing when the two are equal. The piece on the destination is
   * tagged. For a diagonal pawn step onto an empty cell, the piece on the start row in the
   * destination column is tagged instead.
   */
  public synchronized boolean jump(boolean pMustPaint,int pDestKind)
  {
    boolean hasPromoted = false;
    if (!coordPos.equals(newPos))
    {
      LoonybirdPiece anOtherPiece;
      boolean isEnPassant = false;
      boolean isCastlingCross = false;
      Point anEnPassant = new Point(newPos.x,coordPos.y);
      Point anOffset = new Point(newPos.x-coordPos.x,newPos.y-coordPos.y);
      Rectangle aRe = new Rectangle();

      switch (kind)
      {
        case LoonybirdBoard.KING        : if (Math.abs(anOffset.x)==2 && Math.abs(anOffset.y)==0)
                                            isCastlingCross = true;
                                          break;
        case LoonybirdBoard.PAWN        : if (Math.abs(anOffset.x)==1 && Math.abs(anOffset.y)==1)
                                            isEnPassant = true;
                                          break;
      }

      // The offset becomes a unit step along x, or along y only when x did not change; castling
      // uses the x step.
      if (anOffset.x != 0)
        anOffset.x /= Math.abs(anOffset.x);
      else
      if (anOffset.y != 0)
        anOffset.y /= Math.abs(anOffset.y);

      // This is looked up before the piece moves, so it finds the piece being captured rather than
      // this one.
      LoonybirdPiece aPieceOn = (LoonybirdPiece)theBoard.pieceOn(newPos);

      aRe.add(getPieceBox());
      coordPos.move(newPos.x,newPos.y);
      hasPromoted = false;
      // A pawn promotes to a piece taken from the opponent's hand
      if (kind == LoonybirdBoard.PAWN &&
          pDestKind != LoonybirdBoard.OFFBOARD_PCE)
      {
        anOtherPiece = ((LoonybirdBoard)theBoard).findLoonybirdPiece
                          (pDestKind,1-player,LoonybirdBoard.OFFBOARD_PCE);
        // The used hand piece is tagged, so the following removeTagged deletes it; if none of that
        // kind is found, the pawn stays a pawn.
        if (anOtherPiece != null)
        {
          hasPromoted = true;
          kind = pDestKind;
          anOtherPiece.tag();
        }
      }
      aRe.add(getPieceBox());

      if (aPieceOn == null)
        if (isEnPassant)
          aPieceOn = (LoonybirdPiece)theBoard.pieceOn(anEnPassant);

      // Castling walks from the king's target outward until validCoord fails, steps back to the
      // last valid cell and moves any piece there to the cell just behind the king. For example, a
      // king going from (3,0) to (5,0), with column 6 the last valid one, moves the piece on (6,0)
      // to (4,0).
      if (isCastlingCross)
      {
        do
        { newPos.x += anOffset.x; }
        while (theBoard.validCoord(newPos));
        newPos.x = newPos.x - anOffset.x;
        anOtherPiece = (LoonybirdPiece)theBoard.pieceOn(newPos);
        if (anOtherPiece != null)
        {
          newPos.x = coordPos.x - anOffset.x;
          anOtherPiece.prepareNewPosition(newPos);
          anOtherPiece.jump();
        }
      }
      if (aPieceOn != null)
        aPieceOn.tag();
      if (pMustPaint)
      {
        theBoard.repaint(aRe);
      }
    }
    return hasPromoted;
  }

  /**
   * Moves the piece from coordPos back to newPos without captures or promotion. For a king
   * returning two columns, the partner is taken from the cell beside the king's start and sent to
   * the last valid column in the direction the king came from. For example, a king going from
   * (5,0) back to (3,0) has step -1, so the piece on (4,0) returns to the far right edge.
   */
  public synchronized void jumpBack(boolean pMustPaint)
  {
    if (!coordPos.equals(newPos))
    {
      LoonybirdPiece anOtherPiece;
      boolean isCastlingCross = false;
      Point anOffset = new Point(newPos.x-coordPos.x,newPos.y-coordPos.y);
      Rectangle aRe = new Rectangle();

      switch (kind)
      {
        case LoonybirdBoard.KING        : if (Math.abs(anOffset.x)==2 && Math.abs(anOffset.y)==0)
                                            isCastlingCross = true;
                                          break;
      }

      if (anOffset.x != 0)
        anOffset.x /= Math.abs(anOffset.x);
      else
      if (anOffset.y != 0)
        anOffset.y /= Math.abs(anOffset.y);

      aRe.add(getPieceBox());
      coordPos.move(newPos.x,newPos.y);
      aRe.add(getPieceBox());

      if (isCastlingCross)
      {
        newPos.x = newPos.x - anOffset.x;
        anOtherPiece = (LoonybirdPiece)theBoard.pieceOn(newPos);
        if (anOtherPiece != null)
        {
          do
          { newPos.x -= anOffset.x; }
          while (theBoard.validCoord(newPos));
          newPos.x = newPos.x + anOffset.x;
          anOtherPiece.prepareNewPosition(newPos);
          // The partner moves without painting, and its box is added to this piece's repaint
          // instead.
          anOtherPiece.jumpBack(false);
          aRe.add(anOtherPiece.getPieceBox());
        }
      }
      if (pMustPaint)
      {
        theBoard.repaint(aRe);
      }
    }
  }
}
