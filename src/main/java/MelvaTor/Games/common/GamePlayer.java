package MelvaTor.Games.common;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The applet the host loads: reads the game from the parameters <player>_<n> and shows it on the
 * board the subclass creates, with controls to step through it and a field to enter moves.
 */
public abstract class GamePlayer extends Applet implements ActionListener
{
  /**
   * Labels of the controls: to the start, one move back, one forward, to the end, and Flip.
   */
  private static final String[] controlLabel = {"|<", "<", ">", ">|", "Flip"};
  private static final int FLIP = 4;

  protected Sequence theSequence;
  protected GameBoard theBoard;
  protected Button[] theControls = new Button[controlLabel.length];
  protected TextField theMoveField = new TextField(12);
  protected Label theStatus = new Label("",Label.CENTER);

  protected abstract GameBoard createGameBoard(Sequence pSequence);
  public abstract String getAppletSubInfo();

  public String getAppletInfo()
  { return getAppletSubInfo()+"player"; }

  public String fetchParameter(String pName, String pDefault)
  {
    String aValue = getParameter(pName);
    return (aValue == null ? pDefault : aValue);
  }

  public void init()
  {
    theSequence = new Sequence(this);
    theBoard = createGameBoard(theSequence);
    GameMove aMove;
    for (int c1=0;
         (aMove = makeMove(c1,getParameter(theBoard.getPlayerName(c1%2)+"_"+(c1/2+1)))) != null;
         c1++)
      theSequence.theMoves.addElement(aMove);

    setLayout(new BorderLayout());
    Panel aPanel = new Panel();
    aPanel.add(theBoard);
    add(aPanel,BorderLayout.CENTER);
    Panel aControls = new Panel();
    for (int c1=0; c1<controlLabel.length; c1++)
    {
      theControls[c1] = new Button(controlLabel[c1]);
      theControls[c1].addActionListener(this);
      aControls.add(theControls[c1]);
    }
    theMoveField.addActionListener(this);
    aControls.add(theMoveField);
    aPanel = new Panel(new GridLayout(2,1));
    aPanel.add(aControls);
    aPanel.add(theStatus);
    add(aPanel,BorderLayout.SOUTH);
    showPosition();
  }

  /**
   * The move pText for half-move pHalfMove (0 is White's first), or null when it is none: a move
   * needs an origin and a destination.
   */
  protected GameMove makeMove(int pHalfMove, String pText)
  {
    GameMove aMove = theBoard.paramToMove(pHalfMove%2,pHalfMove/2+1,pText);
    return (aMove == null || aMove.size() < 2 ? null : aMove);
  }

  public void actionPerformed(ActionEvent pEvent)
  {
    Object aSource = pEvent.getSource();
    if (aSource == theMoveField)
      enterMove(theMoveField.getText());
    else
    if (aSource == theControls[FLIP])
      theBoard.flip();
    else
    {
      int aPlayed = theSequence.thePlayedCount;
      int[] aTargets = {0, aPlayed-1, aPlayed+1, theSequence.theMoves.size()};
      for (int c1=0; c1<aTargets.length; c1++)
        if (aSource == theControls[c1])
          playLater(aTargets[c1],null);
    }
  }

  /**
   * Plays the entered move for the side to move after the shown one; a text that is no move is
   * reported and changes nothing.
   */
  protected void enterMove(String pText)
  {
    GameMove aMove = makeMove(theSequence.thePlayedCount,pText);
    theBoard.clickedCoord = null;
    if (aMove == null)
    {
      setStatus("Not a move: "+pText);
      theBoard.repaint();
    }
    else
    {
      theMoveField.setText("");
      playLater(0,aMove);
    }
  }

  /**
   * Off the AWT event thread, so that the blinking and pauses show: plays pNewMove as the next
   * move when it is given, else goes to move pMoveNo.
   */
  protected void playLater(final int pMoveNo, final GameMove pNewMove)
  {
    new Thread()
    {
      public void run()
      {
        if (pNewMove != null)
          theSequence.playNewMove(pNewMove);
        else
          theSequence.goTo(pMoveNo);
      }
    }.start();
  }

  /**
   * Adds a clicked cell's token to the move being entered: the first as it is, a hand token (it
   * begins with a space) as it is, any other after a "-"; "--" (nothing there) adds nothing.
   */
  public void addMoveToken(String pToken)
  {
    String aText = theMoveField.getText().trim();
    if (pToken.equals("--"))
      return;
    if (aText.length() == 0)
      aText = pToken.trim();
    else
    if (pToken.startsWith(" "))
      aText = aText+pToken;
    else
      aText = aText+"-"+pToken;
    theMoveField.setText(aText);
  }

  public void setStatus(String pText)
  { theStatus.setText(pText); }

  protected void showPosition()
  {
    int aPlayed = theSequence.thePlayedCount;
    setStatus("Move "+aPlayed+" of "+theSequence.theMoves.size()+", "+
              theBoard.getPlayerName(aPlayed%2)+" to move");
    theBoard.repaint();
  }
}
