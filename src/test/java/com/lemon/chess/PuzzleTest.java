/*
 * Checks the puzzle mode: each line from readManualLines splits on "|" into a title, a FEN and a
 * space-separated move list, and the selectedFruitIndex preference picks which line loads. Tests
 * open puzzles through the menu's game button, play the recorded red steps, compare the computer's
 * replies with the recorded black steps, and check what follows a mate, a draw or a choice from
 * the list. assertShows compares every board square with a Position built from the FEN.
 */
package com.lemon.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.lemon.publish.PublishConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class PuzzleTest extends ChessTestSupport {
	SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(PublishConfig.publishId, 0);
	}

	String[] puzzle(int index) {
		return main.readManualLines().get(index).split("\\|");
	}

	/**
	 * The choice is stored before launch so that tapping the game button loads that puzzle.
	 */
	void openPuzzles(int lastChosen) {
		prefs().edit().putInt("selectedFruitIndex", lastChosen).commit();
		launch(true);
		tapMenu(view.gameButtonTopRatio);
	}

	void assertShows(String fen) {
		Position expected = new Position();
		expected.fromFen(fen);
		byte[] shown = new byte[90];
		main.ReadBoardData(shown);
		for (int i = 0; i < 90; i++) {
			assertEquals(expected.squares[(i / 9 + 3) * 16 + i % 9 + 3], shown[i]);
		}
	}

	@Test
	public void puzzleButtonLoadsTheLastChosen() {
		openPuzzles(1);
		assertEquals(2, ChessMain.Mode);
		assertEquals("选局", main.btnNewGame.getText().toString());
		assertEquals(puzzle(1)[0], main.titlechess);
		assertShows(puzzle(1)[1]);
	}

	@Test
	public void recordedLineIsAnsweredAndMateLeadsToNextPuzzle() throws Exception {
		openPuzzles(0);
		List<String> red = new ArrayList<String>(main.redSteps);
		for (int i = 0; i < red.size(); i++) {
			play(red.get(i));
			// After every step but the last, the computer's reply in m_viewByte must be the
			// recorded black step.
			if (i < red.size() - 1) {
				assertEquals(main.blackSteps.get(i), new String(main.m_viewByte));
			}
		}
		assertEquals(2, main.m_State);
		// Confirming the mate alert moves on: index 1 is stored and puzzle 1 is shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, prefs().getInt("selectedFruitIndex", 0));
		assertEquals(puzzle(1)[0], main.titlechess);
		assertShows(puzzle(1)[1]);
	}

	@Test
	public void leavingTheLineLetsTheComputerSearch() throws Exception {
		openPuzzles(0);
		// The expected reply comes from a copy of the puzzle position after the off-line move
		// i2g0, searched one ply deeper than depthIndex.
		Position expected = main.pos.copy();
		expected.makeMove(square("i2"), square("g0"));
		int mv = expected.searchMove(main.Lemon.depthIndex + 1);
		play("i2g0");
		assertFalse(main.issame);
		assertEquals(index90(mv & 255), main.m_SelMvFrom);
		assertEquals(index90(mv >> 8), main.m_SelMvTo);
		assertNotEquals(main.blackSteps.get(0), new String(main.m_viewByte));
		// After taking back both plies, the first recorded step leads to m_State 2.
		main.btnBackChess.performClick();
		play(main.redSteps.get(0));
		assertEquals(2, main.m_State);
	}

	@Test
	public void lineRunningOutIsDrawnAndStartRestartsThePuzzle() throws Exception {
		openPuzzles(2);
		// An empty step list makes any move run past the line: the alert starts with 和棋 and
		// confirming it restarts the same puzzle.
		main.redSteps = new ArrayList<String>();
		play(puzzle(2)[2].split(" ")[0]);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("和棋"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, main.m_State);
		assertEquals(puzzle(2)[0], main.titlechess);
		assertShows(puzzle(2)[1]);
	}

	@Test
	public void chooseListsTitlesAndKeepsTheChoice() {
		openPuzzles(0);
		main.btnNewGame.performClick();
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(puzzle(3)[0], list.getItems()[3].toString());
		list.clickOnItem(3);
		assertEquals(3, prefs().getInt("selectedFruitIndex", 0));
		assertEquals(puzzle(3)[0], main.titlechess);
		assertShows(puzzle(3)[1]);
	}

	@Test
	public void everyShippedLineIsLegalAndEndsInMate() {
		launch(true);
		int count = main.readManualLines().size();
		assertTrue(count >= 3);
		// For every shipped puzzle each red and black step must be legal, only the last red step
		// returns 6 and no black step does; the title labels a failing assert.
		for (int p = 0; p < count; p++) {
			main.selectedFruitIndex = p;
			main.readChessManual();
			main.StartNewPlay();
			for (int i = 0; i < main.redSteps.size(); i++) {
				String move = main.redSteps.get(i);
				assertTrue(move, main.LegalMove(square(move.substring(0, 2)), square(move.substring(2))));
				int code = main.UserMakeMove(square(move.substring(0, 2)), square(move.substring(2)));
				if (i == main.redSteps.size() - 1) {
					assertEquals(main.titlechess, 6, code);
				} else {
					move = main.blackSteps.get(i);
					assertTrue(move, main.LegalMove(square(move.substring(0, 2)), square(move.substring(2))));
					assertNotEquals(6, main.ComputerMove(square(move.substring(0, 2)), square(move.substring(2))));
				}
			}
		}
	}
}
