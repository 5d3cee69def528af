package MelvaTor.Games.common;

import java.util.Vector;

/**
 * The moves of the game in order, and how many of them are played on the board shown; the side to
 * move is that number % 2.
 */
public class Sequence
{
  protected GamePlayer theGamePlayer;
  protected Vector theMoves = new Vector();
  protected int thePlayedCount;

  public Sequence(GamePlayer pOwner)
  { theGamePlayer = pOwner; }

  public static void sleep(long pMillis)
  {
    try
      { Thread.sleep(pMillis); }
    catch (InterruptedException anEx)
      { }
  }

  /**
   * Plays the moves between the shown one and pMoveNo, kept within the game, forward or back; a
   * move is animated only when it is a single step. Then shows the position.
   */
  public synchronized void goTo(int pMoveNo)
  {
    int aTarget = Math.max(0,Math.min(pMoveNo,theMoves.size()));
    boolean isSingleStep = Math.abs(aTarget-thePlayedCount) == 1;
    while (thePlayedCount != aTarget)
    {
      GameMove aMove;
      if (thePlayedCount < aTarget)
      {
        aMove = (GameMove)theMoves.elementAt(thePlayedCount++);
        aMove.animate = isSingleStep;
        aMove.goForward();
      }
      else
      {
        aMove = (GameMove)theMoves.elementAt(--thePlayedCount);
        aMove.animate = isSingleStep;
        aMove.goBack();
      }
    }
    theGamePlayer.showPosition();
  }

  /**
   * Drops the moves after the shown one, then appends pMove and plays it.
   */
  public synchronized void playNewMove(GameMove pMove)
  {
    theMoves.setSize(thePlayedCount);
    theMoves.addElement(pMove);
    goTo(thePlayedCount+1);
  }
}
