package MelvaTor.Games.common;

import java.util.Vector;

/**
 * One move of a game; the subclass gives its elements their meaning. Sequence sets animate and
 * plays the move forward and back.
 */
public abstract class GameMove extends Vector
{
  protected GameBoard theGameBoard;
  protected boolean animate, promoted;
  protected int promoteToKind, demoteToKind;
  protected Vector capturedPieces = new Vector();

  public GameMove(GameBoard pBoard)
  { theGameBoard = pBoard; }

  protected abstract void goForward();
  protected abstract void goBack();

  /**
   * The pause, in milliseconds, between the animated basic steps of a move.
   */
  public static long getInBetweenBasics()
  { return 300; }
}
