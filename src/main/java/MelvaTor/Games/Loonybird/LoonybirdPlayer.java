/*
 * Game player that supplies a LoonybirdBoard as its board and "Loonybird " as its applet sub-info.
 */
package MelvaTor.Games.Loonybird;

import MelvaTor.Games.common.GameBoard;
import MelvaTor.Games.common.GamePlayer;
import MelvaTor.Games.common.Sequence;

public class LoonybirdPlayer extends GamePlayer
{
  public String getAppletSubInfo()
  { return "Loonybird "; }

  protected GameBoard createGameBoard(Sequence pSequence)
  { return new LoonybirdBoard(pSequence,this); }

  public static class COMClassObject
  {
  }
}
