package MelvaTor.Games.common;

import static org.junit.Assert.assertEquals;

import MelvaTor.Games.Loonybird.LoonybirdPlayer;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Runs LoonybirdPlayer as its host does: a stub hands it the parameters and the codebase of the
 * built pictures, then the tests press its controls and click its board.
 */
public class LoonybirdPlayerTest
{
  private static final String INITIAL =
      "bBK@C7 bBR@F7 bK@D7 bKB@G7 bKR@B7 bP@A6 bP@B6 bP@C6 bP@D6 bP@E6 bP@F6 bP@G6 bRB@A7 bRK@E7 "+
      "wBK@C1 wBR@F1 wK@D1 wKB@G1 wKR@B1 wP@A2 wP@B2 wP@C2 wP@D2 wP@E2 wP@F2 wP@G2 wRB@A1 wRK@E1";

  private static GamePlayer start(String[] pParams) throws Exception
  {
    final Hashtable aParams = new Hashtable();
    for (int c1=0; c1<pParams.length; c1+=2)
      aParams.put(pParams[c1],pParams[c1+1]);
    final URL aCodeBase = new File("target/classes/").toURI().toURL();
    InvocationHandler aHost = new InvocationHandler()
    {
      public Object invoke(Object pProxy, Method pMethod, Object[] pArgs)
      {
        String aName = pMethod.getName();
        if (aName.equals("getParameter"))
          return aParams.get(pArgs[0]);
        if (aName.equals("getCodeBase") || aName.equals("getDocumentBase"))
          return aCodeBase;
        if (aName.equals("getAppletContext"))
          return pProxy;
        if (aName.equals("getImage"))
          return Toolkit.getDefaultToolkit().getImage((URL)pArgs[0]);
        return (pMethod.getReturnType() == boolean.class ? Boolean.TRUE : null);
      }
    };
    GamePlayer aPlayer = new LoonybirdPlayer();
    aPlayer.setStub((AppletStub)Proxy.newProxyInstance(GamePlayer.class.getClassLoader(),
                    new Class[] {AppletStub.class, AppletContext.class},aHost));
    aPlayer.init();
    return aPlayer;
  }

  /**
   * The pieces, sorted: player, kind code, then the cell, or the coordinate of a hand slot.
   */
  private static String position(GamePlayer pPlayer)
  {
    GameBoard aBoard = pPlayer.theBoard;
    String[] aPieces = new String[aBoard.thePieces.size()];
    for (int c1=0; c1<aPieces.length; c1++)
    {
      GamePiece aPiece = (GamePiece)aBoard.thePieces.elementAt(c1);
      aPieces[c1] = "wb".charAt(aPiece.player)+aBoard.kindToString(aPiece.kind)+"@"+
                    (aBoard.validCoord(aPiece.getPos()) ? aBoard.boardCellName(aPiece.getPos()) :
                     aPiece.getPos().x+","+aPiece.getPos().y);
    }
    Arrays.sort(aPieces);
    return String.join(" ",aPieces);
  }

  private static void press(Component pControl)
  { pControl.dispatchEvent(new ActionEvent(pControl,ActionEvent.ACTION_PERFORMED,"")); }

  private static void click(GamePlayer pPlayer, int pX, int pY)
  {
    pPlayer.theBoard.dispatchEvent(
        new MouseEvent(pPlayer.theBoard,MouseEvent.MOUSE_PRESSED,0,0,pX,pY,1,false));
  }

  /**
   * Presses a control that plays off the event thread, and waits until the status tells the move.
   */
  private static void play(GamePlayer pPlayer, Component pControl, String pStatus)
    throws Exception
  {
    press(pControl);
    for (int c1=0; c1<200 && !pPlayer.theStatus.getText().equals(pStatus); c1++)
      Thread.sleep(50);
    assertEquals(pStatus,pPlayer.theStatus.getText());
  }

  @Test
  public void startPlacesTheSetupParameterAndTheDefaultSetup() throws Exception
  {
    GamePlayer aPlayer = start(new String[] {"White_Setup","D1K, C2, C3RB, BK, H9"});
    assertEquals("bBK@C7 bBR@F7 bK@D7 bKB@G7 bKR@B7 bP@A6 bP@B6 bP@C6 bP@D6 bP@E6 bP@F6 bP@G6 "+
                 "bRB@A7 bRK@E7 wBK@6,-2 wK@D1 wP@C2 wRB@C3",position(aPlayer));
    assertEquals("Move 0 of 0, White to move",aPlayer.theStatus.getText());
    assertEquals(INITIAL,position(start(new String[0])));
  }

  /**
   * The page's game has a non-pawn capture to hand, a drop, castling, en passant and a promotion
   * from the opponent's hand; stepped one move at a time or jumped, it ends and starts the same.
   */
  @Test
  public void replaysThePageGameForwardAndBack() throws Exception
  {
    String aPage = new String(Files.readAllBytes(new File("src/main/web/loonybird.jnlp").toPath()),"UTF-8");
    Matcher aParam = Pattern.compile("<param name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(aPage);
    String aParams = "";
    while (aParam.find())
      aParams = aParams+aParam.group(1)+"\n"+aParam.group(2)+"\n";
    GamePlayer aPlayer = start(aParams.split("\n"));
    String anEnd =
        "bBK@C7 bBR@F7 bK@D7 bKB@G7 bKR@B7 bP@A3 bP@B6 bP@C6 bP@F6 bP@G4 bRB@A7 "+
        "wBK@B3 wBR@F1 wK@B1 wKB@G1 wKR@E7 wP@A2 wP@C3 wP@D2 wP@E2 wP@F2 wP@G2 wRB@C1 wRK@E1 wRK@E3";

    play(aPlayer,aPlayer.theControls[3],"Move 17 of 17, Black to move");
    assertEquals(anEnd,position(aPlayer));
    play(aPlayer,aPlayer.theControls[0],"Move 0 of 17, White to move");
    assertEquals(INITIAL,position(aPlayer));

    // At move 12 each hand holds a captured piece; White drops its own at move 13.
    String aMiddle =
        "bBK@C7 bBR@F7 bK@D7 bKB@G7 bKR@0,8 bKR@B7 bP@A5 bP@B6 bP@C6 bP@E6 bP@F6 bP@G4 bRB@A7 "+
        "wBK@B3 wBR@F1 wK@B1 wKB@G1 wP@A2 wP@C3 wP@D2 wP@D5 wP@E2 wP@F2 wP@G2 wRB@C1 wRK@6,-2 wRK@E1";
    for (int c1=1; c1<=17; c1++)
    {
      play(aPlayer,aPlayer.theControls[2],"Move "+c1+" of 17, "+(c1%2 == 0 ? "White" : "Black")+" to move");
      if (c1 == 12)
        assertEquals(aMiddle,position(aPlayer));
    }
    assertEquals(anEnd,position(aPlayer));
    for (int c1=16; c1>=0; c1--)
    {
      play(aPlayer,aPlayer.theControls[1],"Move "+c1+" of 17, "+(c1%2 == 0 ? "White" : "Black")+" to move");
      if (c1 == 12)
        assertEquals(aMiddle,position(aPlayer));
    }
    assertEquals(INITIAL,position(aPlayer));
  }

  /**
   * Castling toward the other edge than the page's, a capture into Black's hand, and a promotion
   * to a kind the opponent's hand lacks, which leaves a pawn.
   */
  @Test
  public void castlesTowardEitherEdgeAndPromotesOnlyFromTheHand() throws Exception
  {
    GamePlayer aPlayer = start(new String[] {"White_Setup","D1 K, G1 KB, E3 BR, F6",
                                             "Black_Setup","D7 K, E5 RB, A7 RK",
                                             "White_1","D1-F1", "Black_1","E5xE3", "White_2","F6-F7RK"});
    String aStart = position(aPlayer);
    play(aPlayer,aPlayer.theControls[3],"Move 3 of 3, Black to move");
    assertEquals("bBR@0,8 bK@D7 bRB@E3 bRK@A7 wK@F1 wKB@E1 wP@F7",position(aPlayer));
    play(aPlayer,aPlayer.theControls[0],"Move 0 of 3, White to move");
    assertEquals(aStart,position(aPlayer));
  }

  /**
   * On the flipped board a click on White's hand piece, then one on C3, enter the drop "RB-C3".
   */
  @Test
  public void dropsAHandPieceClickedOnTheFlippedBoard() throws Exception
  {
    GamePlayer aPlayer = start(new String[] {"White_Setup","D1 K, RB"});
    press(aPlayer.theControls[4]);
    // Flipped, White's first hand slot is display cell (0,-2) and C3 is display cell (4,2).
    click(aPlayer,14+13,55-2*26+13);
    assertEquals("White Rook Bishop",aPlayer.theStatus.getText());
    click(aPlayer,14+4*26+13,55+2*26+13);
    assertEquals("RB-C3",aPlayer.theMoveField.getText());
    play(aPlayer,aPlayer.theMoveField,"Move 1 of 1, Black to move");
    String aPosition = position(aPlayer);
    assertEquals("wK@D1 wRB@C3",aPosition.substring(aPosition.indexOf("wK")));
  }

  @Test
  public void reportsAMistypedMoveAndKeepsThePosition() throws Exception
  {
    GamePlayer aPlayer = start(new String[0]);
    aPlayer.theMoveField.setText("C2-CC3");
    press(aPlayer.theMoveField);
    assertEquals("Not a move: C2-CC3",aPlayer.theStatus.getText());
    assertEquals(INITIAL,position(aPlayer));
    assertEquals(0,aPlayer.theSequence.theMoves.size());
  }
}
