/*
 * Holds a xiangqi position on a 16x16 padded board and searches it. putPiece is the one place that
 * changes squares, pos, the score vl and the hash key, so the four always move together. makeMove
 * and undoMakeMove go through putPiece and keep a per-ply history of moves, captured pieces and
 * keys, which repCount and quietPlies scan backwards. genMoves yields moves without testing for
 * self-check; tryMove drops those that leave the mover in check, and searchMove runs iterative
 * deepening over alphaBeta with capture-first and history ordering. A position is usable only
 * after fromFen succeeds, and sortMoves and alphaBeta need the tables that searchMove allocates.
 */
package com.lemon.chess;

import java.util.Arrays;
import java.util.Random;

/**
 * 象棋引擎: 局面, 走法生成, 将军判断, 重复局面和 alpha-beta 搜索, ChessMain 通过它下棋。
 * The square of (row, col) is (row + 3) * 16 + col + 3, row 0 on black's side. A piece code is
 * 16 + i for red and 32 + i for black, i: 0 king, 1-2 advisors, 3-4 bishops, 5-6 knights,
 * 7-8 rooks, 9-10 cannons, 11-15 pawns. A move is from | (to << 8).
 */
class Position
{
	static final int MATE_VALUE = 10000;
	/**
	 * Mate scores are MATE_VALUE minus the ply they occur at. Any score beyond WIN_VALUE therefore
	 * means a mate was found within 100 plies.
	 */
	static final int WIN_VALUE = MATE_VALUE - 100;
	static final int MAX_PLY = 64;

	// 棋子编号对应的兵种: 0帅 1仕 2相 3马 4车 5炮 6兵, 以及每个兵种的第一个编号
	static final int[] KIND = {0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 6, 6, 6};
	/**
	 * The final 16 is an end marker, so KIND_START[k + 1] bounds kind k, including the pawns at
	 * 11..15.
	 */
	static final int[] KIND_START = {0, 1, 3, 5, 7, 9, 11, 16};
	/**
	 * One step up, left, right or down; the same vectors serve as rook and cannon lines.
	 */
	static final int[] KING_D = {-16, -1, 1, 16};
	static final int[] ADVISOR_D = {-17, -15, 15, 17};
	static final int[] KNIGHT_D = {-33, -31, -18, 14, -14, 18, 31, 33};
	/**
	 * KNIGHT_LEG[i] is the square next to the knight in the direction of KNIGHT_D[i]. For example,
	 * the jump -33 (two rows up, one column left) is blocked by a piece at -16.
	 */
	static final int[] KNIGHT_LEG = {-16, -16, -1, -1, 1, 1, 16, 16};   // 马腿
	/**
	 * Indexed by kind: king 5, rook 4, knight and cannon 3, pawn 2, advisor and bishop 1.
	 */
	static final int[] MVV = {5, 1, 1, 3, 4, 3, 2};                     // 吃子排序的子力等级
	/**
	 * Black pieces read the mirrored square sq ^ 0xf0, so one table serves both sides.
	 */
	static final int[][] PST = new int[7][256];                         // 红方视角的子力位置分
	/**
	 * Row index is kind + side * 7: 0..6 for red and 7..13 for black.
	 */
	static final long[][] ZOBRIST = new long[14][256];
	static final long SIDE_KEY;

	static {
		for(int sq = 0; sq < 256; sq++){
			if(!inBoard(sq)) continue;
			// Row 0 is black's back rank, so a row of 4 or less is in black's half, across the
			// river for red.
			int row = (sq >> 4) - 3, col = (sq & 15) - 3, center = 4 - Math.abs(col - 4);
			boolean across = row <= 4;   // 已过河
			// The king table scores 0 on red's back rank (row 9) and 8 less for each row forward.
			PST[0][sq] = (row - 9) * 8;
			PST[1][sq] = PST[2][sq] = 120;
			// For example, a knight at row 3, col 4 scores 260 + 4 * 5 + 15 = 295.
			PST[3][sq] = 260 + center * 5 + (across && row > 0 ? 15 : 0);
			PST[4][sq] = 600 + (across ? 10 : 0);
			PST[5][sq] = 285 + (col == 4 ? 10 : 0);
			// For example, a crossed pawn at row 2, col 4 scores 70 + 10 + 10 = 90; an uncrossed
			// pawn scores 30 and one on row 0 scores 50.
			PST[6][sq] = !across ? 30 : row == 0 ? 50 : 70 + (center >= 3 ? 10 : 0) + (row <= 3 ? 10 : 0);
		}
		Random r = new Random(20130607);   // 固定种子, 结果可重现
		for(int i = 0; i < 14; i++){
			for(int sq = 0; sq < 256; sq++) ZOBRIST[i][sq] = r.nextLong();
		}
		// Drawn after the 14 * 256 piece keys, so it is distinct from them in the same fixed
		// sequence.
		SIDE_KEY = r.nextLong();
	}

	byte[] squares = new byte[256];
	int sdPlayer;                      // 0红方走, 1黑方走
	int lastScore;                     // searchMove的分数(走棋方视角)
	/**
	 * Indexed by piece code 16..47. Square 0 is off the board, so 0 can never be a real square.
	 */
	int[] pos = new int[48];           // 每个棋子所在的格子, 0表示已被吃
	int vl;                            // 红方减黑方的估值
	long key;                          // Zobrist哈希
	/**
	 * The three history arrays below share this index, and makeMove doubles all of them together
	 * when they fill.
	 */
	int moveCount;
	int[] mvList = new int[256];
	byte[] capList = new byte[256];
	long[] keyList = new long[256];    // 每步之前的哈希

	int[] histTable;                   // 历史表, 按(棋子, 目标格)
	/**
	 * Null until searchMove allocates them.
	 */
	int[][] mvsTable, valsTable;       // 每层的走法和排序分

	static boolean inBoard(int sq)
	{
		int y = sq >> 4, x = sq & 15;
		// Rows 3..12 and columns 3..11 give the 10 x 9 board; everything else is padding.
		return y >= 3 && y <= 12 && x >= 3 && x <= 11;
	}

	// 九宫
	static boolean inFort(int sq)
	{
		int y = sq >> 4, x = sq & 15;
		// Columns 6..8, on rows 3..5 for black and 10..12 for red.
		return (y >= 3 && y <= 5 || y >= 10 && y <= 12) && x >= 6 && x <= 8;
	}

	// sq是否在sd方自己一侧(未过河)
	static boolean home(int sq, int sd)
	{
		// Bit 0x80 marks rows 8..15, which covers board rows 5..9, red's half. Red is home when
		// the bit is set and black when it is clear.
		return ((sq & 0x80) != 0) == (sd == 0);
	}

	// 棋子pc是否为对方(opp: 16或32)的kind兵种
	static boolean is(int pc, int opp, int kind)
	{
		return (pc & opp) != 0 && KIND[pc & 15] == kind;
	}

	// 在sq放上(add)或拿走棋子pc, 同时更新哈希和估值
	void putPiece(int sq, int pc, boolean add)
	{
		int kind = KIND[pc & 15];
		// Black values are negated, so vl stays red minus black; removal applies the opposite
		// sign.
		int v = (pc & 16) != 0 ? PST[kind][sq] : -PST[kind][sq ^ 0xf0];
		vl += add ? v : -v;
		// XOR toggles the piece's key, so removing the piece takes out exactly what adding it put
		// in.
		key ^= ZOBRIST[kind + (pc >> 5) * 7][sq];
		squares[sq] = (byte)(add ? pc : 0);
		pos[pc] = add ? sq : 0;
	}

	boolean fromFen(String fen)
	{
		if(fen == null) return false;
		byte[] board = new byte[256];
		int[] next = new int[14];
		int row = 0, col = 0, i = 0;
		for(; i < fen.length() && fen.charAt(i) != ' '; i++){
			char c = fen.charAt(i);
			if(c == '/'){
				// "/" is accepted only after exactly 9 columns, and at most 9 of them are allowed
				// (10 rows).
				if(col != 9 || ++row > 9) return false;
				col = 0;
			}else if(c >= '1' && c <= '9'){
				col += c - '0';
			}else{
				int k = "kabnrcpeh".indexOf(Character.toLowerCase(c));
				// The letters e and h are read as bishop and knight.
				if(k > 6) k = k == 7 ? 2 : 3;
				boolean red = Character.isUpperCase(c);
				if(k < 0 || col > 8) return false;
				// Red counters sit at k and black counters at k + 7. The second red rook gets
				// index 7 + 1 = 8, code 24; a third rook is rejected.
				int idx = KIND_START[k] + next[k + (red ? 0 : 7)]++;
				if(idx >= KIND_START[k + 1]) return false;
				board[(row + 3) * 16 + col + 3] = (byte)((red ? 16 : 32) + idx);
				col++;
			}
			if(col > 9) return false;
		}
		// The string must describe exactly 10 full rows and exactly one king per side.
		if(row != 9 || col != 9 || next[0] != 1 || next[7] != 1) return false;
		// State is reset only after the board has passed every check, then rebuilt through
		// putPiece so vl and key match it.
		squares = new byte[256];
		pos = new int[48];
		vl = 0;
		key = 0;
		for(int sq = 0; sq < 256; sq++){
			if(board[sq] != 0) putPiece(sq, board[sq], true);
		}
		// Any text after the board that starts with "b" gives black the move; anything else gives
		// red.
		sdPlayer = fen.substring(i).trim().startsWith("b") ? 1 : 0;
		if(sdPlayer == 1) key ^= SIDE_KEY;
		// The history is cleared, so undo cannot go back past the loaded position.
		moveCount = 0;
		return true;
	}

	Position copy()
	{
		// The search tables and lastScore are not copied; searchMove allocates the tables on the
		// copy.
		Position p = new Position();
		p.squares = squares.clone();
		p.pos = pos.clone();
		p.sdPlayer = sdPlayer;
		p.vl = vl;
		p.key = key;
		p.moveCount = moveCount;
		p.mvList = mvList.clone();
		p.capList = capList.clone();
		p.keyList = keyList.clone();
		return p;
	}

	int makeMove(int from, int to)
	{
		if(moveCount == mvList.length){
			mvList = Arrays.copyOf(mvList, moveCount * 2);
			capList = Arrays.copyOf(capList, moveCount * 2);
			keyList = Arrays.copyOf(keyList, moveCount * 2);
		}
		int pc = squares[from], cap = squares[to];
		mvList[moveCount] = from | (to << 8);
		capList[moveCount] = (byte)cap;
		// The key from before the move is stored, so undo and repCount can use it.
		keyList[moveCount++] = key;
		// The captured piece is removed before the mover lands, so putPiece sees an empty target.
		if(cap != 0) putPiece(to, cap, false);
		putPiece(from, pc, false);
		putPiece(to, pc, true);
		sdPlayer ^= 1;
		key ^= SIDE_KEY;
		return cap;
	}

	void undoMakeMove()
	{
		if(moveCount == 0) return;
		// The count is decremented first, so capList[moveCount] and keyList[moveCount] refer to
		// this move.
		int mv = mvList[--moveCount], from = mv & 255, to = mv >> 8;
		int pc = squares[to];
		putPiece(to, pc, false);
		putPiece(from, pc, true);
		if(capList[moveCount] != 0) putPiece(to, capList[moveCount], true);
		sdPlayer ^= 1;
		// The key is restored from history rather than recomputed; putPiece's XORs would give the
		// same value apart from the side key.
		key = keyList[moveCount];
	}

	int moveNum()
	{
		return moveCount;
	}

	// sd方的将(帅)是否被攻击, 将帅照面也算
	boolean checked(int sd)
	{
		// Piece code 16 is red's king and 32 is black's; a missing king counts as not checked.
		int k = pos[16 << sd], opp = 32 >> sd;
		if(k == 0) return false;
		// An enemy pawn attacks from either side or from the square ahead of the king, which is k
		// - 16 for red.
		if(is(squares[k - 1], opp, 6) || is(squares[k + 1], opp, 6) || is(squares[k + (sd == 0 ? -16 : 16)], opp, 6)) return true;
		for(int i = 0; i < 8; i++){
			// n is where an attacking knight would stand; its leg is taken from the knight's side,
			// so the block is tested at n + KNIGHT_LEG[i].
			int n = k - KNIGHT_D[i];
			if(is(squares[n], opp, 3) && squares[n + KNIGHT_LEG[i]] == 0) return true;
		}
		for(int d : KING_D){
			int t = k + d;
			while(inBoard(t) && squares[t] == 0) t += d;
			if(!inBoard(t)) continue;
			// The first piece on each line checks if it is a rook or the other king, which covers
			// kings facing each other on a file.
			if(is(squares[t], opp, 4) || is(squares[t], opp, 0)) return true;
			for(t += d; inBoard(t) && squares[t] == 0; t += d);
			// Past that screen, the next piece checks only if it is a cannon.
			if(inBoard(t) && is(squares[t], opp, 5)) return true;
		}
		return false;
	}

	boolean inCheck()
	{
		return checked(sdPlayer);
	}

	int addMove(int[] mvs, int n, int s, int t, boolean capOnly)
	{
		// The target must be on the board and not hold one of the mover's pieces; in capture-only
		// mode it must also be occupied.
		if(inBoard(t) && (squares[t] & (16 << sdPlayer)) == 0 && (!capOnly || squares[t] != 0)) mvs[n++] = s | (t << 8);
		return n;
	}

	// 生成走法(不检查是否送将), capOnly为真时只生成吃子走法
	int genMoves(int[] mvs, boolean capOnly)
	{
		int n = 0, sd = sdPlayer, self = 16 << sd;
		for(int pc = self; pc < self + 16; pc++){
			int s = pos[pc];
			if(s == 0) continue;
			int kind = KIND[pc & 15];
			switch(kind){
			case 0: case 1:
				for(int i = 0; i < 4; i++){
					int t = s + (kind == 0 ? KING_D[i] : ADVISOR_D[i]);
					// Kings and advisors stay inside a palace; one step from their own palace
					// cannot reach the other one.
					if(inFort(t)) n = addMove(mvs, n, s, t, capOnly);
				}
				break;
			case 2:
				for(int d : ADVISOR_D){
					// A bishop must stay on its own side, and the square halfway along its move
					// (the eye) must be empty.
					if(home(s + d * 2, sd) && squares[s + d] == 0) n = addMove(mvs, n, s, s + d * 2, capOnly);
				}
				break;
			case 3:
				for(int i = 0; i < 8; i++){
					if(squares[s + KNIGHT_LEG[i]] == 0) n = addMove(mvs, n, s, s + KNIGHT_D[i], capOnly);
				}
				break;
			case 4: case 5:
				for(int d : KING_D){
					int t = s + d;
					// Rooks and cannons add each empty square only when quiet moves are wanted.
					for(; inBoard(t) && squares[t] == 0; t += d){
						if(!capOnly) mvs[n++] = s | (t << 8);
					}
					if(kind == 5 && inBoard(t)){
						// A cannon skips over the first piece (the screen) to find the piece it
						// can capture.
						for(t += d; inBoard(t) && squares[t] == 0; t += d);
					}
					// The first piece past the empty run, or past the screen for a cannon, is
					// taken if it belongs to the opponent.
					if(inBoard(t) && (squares[t] & self) == 0) mvs[n++] = s | (t << 8);
				}
				break;
			default:
				// Red pawns move forward by -16 and black pawns by +16; sideways moves are allowed
				// only after crossing the river.
				n = addMove(mvs, n, s, s + (sd == 0 ? -16 : 16), capOnly);
				if(!home(s, sd)){
					n = addMove(mvs, n, s, s - 1, capOnly);
					n = addMove(mvs, n, s, s + 1, capOnly);
				}
			}
		}
		return n;
	}

	// 走一步, 送将则退回并返回false
	boolean tryMove(int mv)
	{
		// On success the move stays made, and the caller must undo it; on failure it is already
		// undone.
		makeMove(mv & 255, mv >> 8);
		if(!checked(sdPlayer ^ 1)) return true;
		undoMakeMove();
		return false;
	}

	boolean legalMove(int from, int to)
	{
		int[] mvs = new int[160];
		int mv = from | (to << 8);
		// Squares outside 0..255 are rejected; in-range squares off the board simply match no
		// generated move.
		if(from < 0 || from > 255 || to < 0 || to > 255) return false;
		for(int i = genMoves(mvs, false) - 1; i >= 0; i--){
			if(mvs[i] == mv){
				// tryMove has already undone an illegal move, so only the legal case needs an undo
				// here.
				if(!tryMove(mv)) return false;
				undoMakeMove();
				return true;
			}
		}
		return false;
	}

	boolean hasLegalMove()
	{
		int[] mvs = new int[160];
		for(int i = genMoves(mvs, false) - 1; i >= 0; i--){
			if(tryMove(mvs[i])){
				undoMakeMove();
				return true;
			}
		}
		return false;
	}

	// 当前局面(含走棋方)出现的次数, 含现在; 吃子之前的局面不可能重复
	int repCount()
	{
		int n = 1;
		// Counting starts at 1 for the current position and stops at the last capture, because
		// positions before a capture cannot come back.
		for(int i = moveCount - 1; i >= 0 && capList[i] == 0; i--){
			if(keyList[i] == key) n++;
		}
		return n;
	}

	int quietPlies()
	{
		int n = 0;
		while(n < moveCount && capList[moveCount - 1 - n] == 0) n++;
		return n;
	}

	int evaluate()
	{
		// The score is from the mover's side, with a constant 3 added.
		return (sdPlayer == 0 ? vl : -vl) + 3;
	}

	// 走法排序: 吃子按MVV/LVA在前, 其余按历史表
	void sortMoves(int[] mvs, int[] vals, int n)
	{
		for(int i = 0; i < n; i++){
			int mv = mvs[i], pc = squares[mv & 255], cap = squares[mv >> 8];
			// Captures start at 1 << 29, so they always sort ahead of quiet moves. A cannon taking
			// a rook scores 2^29 + 4 * 8 - 3.
			int v = cap != 0 ? (1 << 29) + MVV[KIND[cap & 15]] * 8 - MVV[KIND[pc & 15]] : histTable[(pc & 31) * 256 + (mv >> 8)];
			int j = i;
			// Insertion sort in descending order; a move with an equal score stays after the
			// earlier ones.
			for(; j > 0 && vals[j - 1] < v; j--){
				vals[j] = vals[j - 1];
				mvs[j] = mvs[j - 1];
			}
			vals[j] = v;
			mvs[j] = mv;
		}
	}

	// depth为0时进入静态搜索: 只搜吃子, 被将军时搜全部走法
	int alphaBeta(int depth, int alpha, int beta, int ply)
	{
		boolean quiesce = depth <= 0;
		// The depth cap keeps the mvsTable and valsTable rows in range.
		if(ply >= MAX_PLY - 1) return evaluate();
		// Any repeated position inside full-depth search scores as a draw.
		if(!quiesce && repCount() > 1) return 0;
		boolean chk = quiesce && checked(sdPlayer);
		// The mate score rises with ply, so a later mate is worse for the winner. If no legal move
		// is found, this value (or the stand-pat score) is returned.
		int best = -MATE_VALUE + ply, bestMv = 0;
		if(quiesce && !chk){
			best = evaluate();
			// When not in check, quiescence can stand pat on the static score instead of
			// capturing.
			if(best >= beta) return best;
			if(best > alpha) alpha = best;
		}
		// Each ply has its own rows, so deeper calls at ply + 1 never overwrite this list.
		int[] mvs = mvsTable[ply];
		int n = genMoves(mvs, quiesce && !chk);
		sortMoves(mvs, valsTable[ply], n);
		for(int i = 0; i < n; i++){
			int mv = mvs[i];
			if(!tryMove(mv)) continue;
			int v = -alphaBeta(depth - 1, -beta, -alpha, ply + 1);
			undoMakeMove();
			if(v > best){
				best = v;
				if(v > alpha){
					alpha = v;
					bestMv = mv;
					if(v >= beta) break;
				}
			}
		}
		// The move that raised alpha earns depth squared in the history table, keyed by piece and
		// target. After undo, squares[from] holds the piece again.
		if(bestMv != 0 && !quiesce) histTable[(squares[bestMv & 255] & 31) * 256 + (bestMv >> 8)] += depth * depth;
		return best;
	}

	// 迭代加深搜索到depth层, 返回最佳走法, 无棋可走时返回0
	int searchMove(int depth)
	{
		// Fresh tables for each search, so history from earlier searches does not carry over.
		histTable = new int[32 * 256];
		mvsTable = new int[MAX_PLY][160];
		valsTable = new int[MAX_PLY][160];
		int[] root = new int[160];
		int n = 0, cnt = genMoves(mvsTable[0], false);
		for(int i = 0; i < cnt; i++){
			// Legal root moves are filtered once here and reused for every depth.
			if(tryMove(mvsTable[0][i])){
				undoMakeMove();
				root[n++] = mvsTable[0][i];
			}
		}
		lastScore = -MATE_VALUE;
		// With no legal move, lastScore stays at -MATE_VALUE and 0 is returned.
		if(n == 0) return 0;
		sortMoves(root, valsTable[0], n);
		// Depth is clamped to 1..32.
		depth = Math.max(1, Math.min(depth, MAX_PLY / 2));
		for(int d = 1; d <= depth; d++){
			// Starting below -MATE_VALUE guarantees the first root move is accepted; bestIdx falls
			// back to 0.
			int alpha = -MATE_VALUE - 1, bestIdx = 0;
			for(int i = 0; i < n; i++){
				makeMove(root[i] & 255, root[i] >> 8);
				// The window only asks whether this move beats the best found so far at this
				// depth.
				int v = -alphaBeta(d - 1, -MATE_VALUE, -alpha, 1);
				undoMakeMove();
				if(v > alpha){
					alpha = v;
					bestIdx = i;
				}
			}
			// 最佳走法排到最前, 下一层先搜
			int best = root[bestIdx];
			// The others keep their order, shifted one place later.
			System.arraycopy(root, 0, root, 1, bestIdx);
			root[0] = best;
			lastScore = alpha;
			// Stops early once a mate is found for either side.
			if(alpha >= WIN_VALUE || alpha <= -WIN_VALUE) break;
		}
		// Returns the best move from the last completed depth.
		return root[0];
	}
}
