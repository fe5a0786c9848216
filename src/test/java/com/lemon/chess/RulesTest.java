/*
 * Checks move legality and UserMakeMove's result codes on a ChessMain built without running its
 * lifecycle, loading each position through SetFenData and LoadtFenData. Moves are ICCS pairs that
 * square() turns into board squares.
 */
package com.lemon.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RulesTest extends ChessTestSupport {
	void load(String fen) {
		main = Robolectric.buildActivity(ChessMain.class).get();
		main.SetFenData(fen.getBytes());
		main.LoadtFenData();
	}

	boolean legal(String move) {
		return main.LegalMove(square(move.substring(0, 2)), square(move.substring(2)));
	}

	int make(String move) {
		return main.UserMakeMove(square(move.substring(0, 2)), square(move.substring(2)));
	}

	@Test
	public void fenGivesPieceCodesAndSideToMove() {
		load(START_FEN);
		byte[] data = new byte[90];
		main.ReadBoardData(data);
		// Indexes 0, 4, 54, 64, 81 and 89 are a9, e9, a3, b2, a0 and i0.
		assertEquals(39, data[0]);
		assertEquals(32, data[4]);
		assertEquals(25, data[64]);
		assertEquals(27, data[54]);
		assertEquals(23, data[81]);
		assertEquals(24, data[89]);
		// With w to move the a9 piece may not move; with b it may, and a0 may not.
		assertFalse(legal("a9a8"));
		load("rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR b");
		assertTrue(legal("a9a8"));
		assertFalse(legal("a0a1"));
	}

	@Test
	public void knightLegAndBishopEyeAndRiver() {
		load("3k5/9/9/9/9/2B6/3P5/9/1P7/1N2K4 w");
		// b1 holds a pawn, so both knight moves through it fail; c4e2 is blocked at d3, c4e6 would
		// cross the river and c4d5 is not a bishop step.
		assertFalse(legal("b0c2"));
		assertFalse(legal("b0a2"));
		assertTrue(legal("b0d1"));
		assertTrue(legal("c4a2"));
		assertFalse(legal("c4e2"));
		assertFalse(legal("c4e6"));
		assertFalse(legal("c4d5"));
	}

	@Test
	public void palaceAndPawnAcrossTheRiver() {
		load("4k4/9/9/9/2P6/9/P8/5A3/9/3K5 w");
		// The king and the f2 advisor may not leave the d to f, rank 0 to 2 palace; the c5 pawn,
		// past the river, moves sideways and forward but not back, while a3 only goes forward.
		assertFalse(legal("d0c0"));
		assertTrue(legal("d0d1"));
		assertFalse(legal("f2g3"));
		assertTrue(legal("f2e1"));
		assertTrue(legal("c5d5"));
		assertTrue(legal("c5c6"));
		assertFalse(legal("c5c4"));
		assertFalse(legal("a3b3"));
		assertTrue(legal("a3a4"));
	}

	@Test
	public void cannonNeedsOneScreenToCapture() {
		load(START_FEN);
		// b7 is the only screen: b2b9 takes over it, b2b7 takes with none and b2b8 jumps without
		// taking.
		assertTrue(legal("b2b9"));
		assertFalse(legal("b2b7"));
		assertFalse(legal("b2b8"));
		assertTrue(legal("b2b6"));
	}

	@Test
	public void noFacingKingsNorMoveIntoCheck() {
		load("4k4/9/9/9/9/9/9/9/9/3K5 w");
		// d0e0 would face the e9 king on an open file, and moving the e1 rook off the e file
		// exposes it; in the last position the e5 rook covers the e file.
		assertFalse(legal("d0e0"));
		load("4k4/9/9/9/9/9/9/9/4R4/4K4 w");
		assertFalse(legal("e1a1"));
		assertTrue(legal("e1e5"));
		load("5k3/9/9/9/4r4/9/9/9/9/3K5 w");
		assertFalse(legal("d0e0"));
		assertTrue(legal("d0d1"));
	}

	@Test
	public void resultCodes() {
		load("3k5/R8/6r2/9/9/9/9/9/9/4K3R w");
		// Codes traced here: 8 for a check the g7 rook can block at g9, 9 for a capture, 6 for
		// mate, 10 for a plain move, and 1 on the eighth shuffle ply, when the start position
		// recurs a second time.
		assertEquals(8, make("i0i9"));
		load(START_FEN);
		assertEquals(9, make("b2b9"));
		load("3k5/R8/9/9/9/9/9/9/9/4K3R w");
		assertEquals(6, make("i0i9"));
		load(START_FEN);
		String[] shuffle = {"a0a1", "a9a8", "a1a0", "a8a9"};
		for (int i = 0; i < 8; i++) {
			assertEquals(i == 7 ? 1 : 10, make(shuffle[i % 4]));
		}
		load("5k3/9/r8/5p3/9/9/3P5/R8/9/3K5 w");
		for (int k = 0; k < 60; k++) {
			// 163 is a2 and 83 is a7; the rooks cycle along empty ranks 2 and 7 (i2 back to a2, h7
			// back to a7), and the 120th ply in a row without a capture or pawn move returns 5.
			assertEquals(10, main.UserMakeMove(163 + k % 9, 163 + (k + 1) % 9));
			assertEquals(k == 59 ? 5 : 10, main.UserMakeMove(83 + k % 8, 83 + (k + 1) % 8));
		}
	}

	@Test
	public void stepTextIsWhatMainViewParses() {
		// ReadSteps writes the last move as text that decodes back with the same arithmetic as
		// square(); ComputerMove leaves its own move in m_viewByte.
		load(START_FEN);
		make("h2e2");
		byte[] steps = new byte[7];
		main.ReadSteps(steps);
		String text = new String(steps).trim();
		assertEquals("h2e2", text);
		assertEquals(square("h2"), text.charAt(0) - 'a' + 3 + 16 * ('9' - text.charAt(1) + 3));
		assertEquals(square("e2"), text.charAt(2) - 'a' + 3 + 16 * ('9' - text.charAt(3) + 3));
		main.ComputerMove(square("h7"), square("e7"));
		assertEquals("h7e7", new String(main.m_viewByte));
	}
}
