/*
 * Runs the game screen. onCreate reads saved settings and the login flag, wires the five buttons
 * to one listener, and waits until MainView has a real size before laying out the board and
 * loading bitmaps; it then lets the policy dialog show. The public methods connect the board to
 * the shared engine position pos. LegalMove checks a user move, UserMakeMove and ComputerThink
 * apply moves and return a result code, and ReadBoardData and ReadSteps copy the board and the
 * last move text out. In endgame mode puzzles come from the asset chessmanual.txt, chosen by
 * selectedFruitIndex. Results from the skin store and from sign-in arrive in onActivityResult.
 */
package com.lemon.chess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.banner.BannerView;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.iapdemo.activity.NonConsumptionActivity;
import com.lemon.publish.PrivacyPolicyDialog;
import com.lemon.publish.PublishConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.uuapps.play.chinachess.huawei.R;

/**
 * The game screen: the start menu and the board drawn by MainView, the in-game buttons, and the
 * engine (Position) behind them. Squares passed in and out of the engine are those of the 16x16
 * board, (row + 3) * 16 + col + 3; m_SelMvFrom and m_SelMvTo are MainView's 0..89 indices.
 */
public class ChessMain extends Activity {
	/**
	 * Set to the newest instance in onCreate and never cleared here.
	 */
	public static ChessMain uiinstance;
	public static String StrPublishID = PublishConfig.publishId;  // 配置文件名
	public static int TEXT_SIZE = 40;
	public static int Mode = 0;                      // 0 菜单，1 人机对弈，2 残局

	static final int REQ_SIGN_IN = 1002;
	static final int REQ_SKIN = 1001;
	/**
	 * Counted in plies since the last capture, which quietPlies returns; reaching it makes
	 * makeMove report code 5.
	 */
	static final int MOVE_LIMIT = 120;              // 120步（双方各60步）未吃子判和

	public MainView m_mainView;
	public Button btnNewGame, btnBackChess, btnSet, btnExit, btnback;
	public RelativeLayout yiimglay;                 // 横幅广告

	/**
	 * Set to 0 by StartNewPlay and backChess, and to 2 by StartStopGame.
	 */
	public int m_State = 0;                          // 0 用户走，1 电脑走，2 棋局结束
	/**
	 * -1 means nothing is marked. makeMove converts board squares to 0..89: square 0xC7 (row 12 -
	 * 3 = 9, col 7 - 3 = 4) gives 9 * 9 + 4 = 85.
	 */
	public int m_SelMvFrom = -1, m_SelMvTo = -1;
	public boolean begame = true, begamecanju = true, begset = true, gamebegin = false;
	public PrivacyPolicyDialog Lemon;
	public AssetManager assetManager;
	public float m_density;
	public int statusBarHeight1;
	public boolean IsLogin;
	public int m_WinCount, m_FailCount, m_HeCount;
	public String[] m_ViewString = {"", "初级难度", "中级难度", "高级难度", "超级难度"};
	/**
	 * Filled by ComputerMove and cleared to null by StartNewPlay and backChess.
	 */
	public byte[] m_viewByte;                        // 电脑最后一步的走法文字

	// 残局
	public String titlechess = "";
	public List<String> redSteps = new ArrayList<String>();
	public List<String> blackSteps = new ArrayList<String>();
	/**
	 * After an undo this holds the number of full move pairs still on the board, for example 3
	 * when 7 plies remain.
	 */
	public int stepindex;
	public boolean issame = true;
	public boolean isloadcanju;
	/**
	 * Indexes the non-empty lines of chessmanual.txt and is taken modulo their count wherever a
	 * line is read.
	 */
	public int selectedFruitIndex;
	public int beginOrBtn;

	public Signature m_playid;
	public AlertDialog m_dialog;

	/**
	 * Message 0 comes from PrivacyPolicyDialog.onAgree: consent was just given, so the banner that
	 * waits for it is loaded.
	 */
	public Handler InitHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// The no-argument Handler binds to the looper of the thread that creates the
				// activity, so the banner is built on that thread.
				huaweiAd();
			}
		}
	};

	/**
	 * The game's only live position. Searches run on a copy, and LegalMove leaves it as it was.
	 */
	Position pos = new Position();
	private String fen = "";
	/**
	 * Packed as from | (to << 8) and reset to 0 by StartNewPlay; ReadSteps unpacks it.
	 */
	private int userMove;                            // 用户最后一步

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiinstance = this;
		Mode = 0;
		// Must come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_density = getResources().getDisplayMetrics().density;
		// 18 dp converted to pixels; for example, density 2.0 gives 36.
		TEXT_SIZE = (int) (18 * m_density);
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			// statusBarHeight1 stays 0 when the system dimension is missing.
			statusBarHeight1 = getResources().getDimensionPixelSize(resourceId);
		}
		assetManager = getAssets();
		IsLogin = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("IsLogin", false);
		if (IsLogin) {
			// A sign-in saved from an earlier run turns the published features on without asking
			// again.
			PublishConfig.enabled = true;
		}
		Lemon = new PrivacyPolicyDialog();
		Lemon.loadSettings();
		Lemon.initSounds();
		selectedFruitIndex = Lemon.getSelectedFruitIndex();

		setContentView(R.layout.activity_main);
		m_mainView = findViewById(R.id.mainView);
		yiimglay = findViewById(R.id.yiimglay);
		btnNewGame = findViewById(R.id.btnNewGame);
		btnBackChess = findViewById(R.id.btnBackChess);
		btnSet = findViewById(R.id.btnSet);
		btnExit = findViewById(R.id.btnExit);
		btnback = findViewById(R.id.btnback);
		for (Button button : new Button[]{btnNewGame, btnBackChess, btnSet, btnExit, btnback}) {
			button.setOnClickListener(buttonListener);
		}
		// 所有图片都按MainView的大小缩放，所以等它有了大小再加载
		m_mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				int width = m_mainView.getWidth();
				int height = m_mainView.getHeight();
				// A width of 0 means layout has not happened yet, and an unchanged size needs no
				// work. Bitmaps are therefore reloaded once per distinct size, not on every layout
				// pass.
				if (width == 0 || (width == m_mainView.viewWidth && height == m_mainView.viewHeight)) {
					return;
				}
				m_mainView.viewWidth = width;
				m_mainView.viewHeight = height;
				m_mainView.layoutBoard(0, 0, width, height);
				m_mainView.loadBitmaps();
				m_mainView.invalidate();
			}
		});
		// Called last, so the dialog appears over a screen whose views already exist.
		Lemon.showPolicyIfNeeded();
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		public void onClick(View view) {
			// 电脑思考时不响应按钮
			if (m_mainView.thinking) {
				// While the computer is thinking, every button, exit included, is ignored and no
				// click sound plays.
				return;
			}
			Play(1);
			if (view == btnNewGame) {
				// In endgame mode, New Game opens the puzzle list rather than replaying the loaded
				// position.
				if (Mode == 2) {
					chooseManual();
				} else {
					StartNewPlay();
				}
			} else if (view == btnBackChess) {
				backChess();
			} else if (view == btnSet) {
				showSettings();
			} else if (view == btnback) {
				// Going back to the menu resets the mode and flags and hides all five buttons.
				Mode = 0;
				begame = begamecanju = begset = true;
				gamebegin = false;
				for (Button button : new Button[]{btnNewGame, btnBackChess, btnSet, btnExit, btnback}) {
					button.setVisibility(View.GONE);
				}
			} else if (view == btnExit) {
				finish();
			}
			m_mainView.invalidate();
		}
	};

	// 悔棋：退回用户的上一步和电脑的应着
	void backChess() {
		if (pos.moveNum() == 0) {
			return;
		}
		// Undo stops with red to move: if the first undo leaves black to move, the move before it
		// is taken back too, unless no moves remain.
		pos.undoMakeMove();
		if (pos.sdPlayer != 0 && pos.moveNum() > 0) {
			pos.undoMakeMove();
		}
		// For example, 5 plies left gives stepindex 2.
		stepindex = pos.moveNum() / 2;
		m_State = 0;
		m_SelMvFrom = m_SelMvTo = -1;
		m_viewByte = null;
	}

	// 设置：难度、棋子、声音，棋盘皮肤在皮肤商店里选
	void showSettings() {
		new AlertDialog.Builder(this).setTitle("设置").setItems(new String[]{"难度", "棋子", "声音", "棋盘"},
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// The stored difficulty is 1-based while dialog items are 0-based,
							// hence the -1 here and the +1 in choose.
							choose("难度", new String[]{"初级", "中级", "高级", "超级"}, Lemon.depthIndex - 1, 0);
							break;
						case 1:
							choose("棋子", new String[]{"棋子一", "棋子二", "棋子三"}, Lemon.chessIndex - 1, 1);
							break;
						case 2:
							// Item 0 ("开") is checked when soundEnabled is positive.
							choose("声音", new String[]{"开", "关"}, Lemon.soundEnabled > 0 ? 0 : 1, 2);
							break;
						default:
							// The board skin is chosen in a separate activity; its result returns
							// under REQ_SKIN.
							startActivityForResult(new Intent(ChessMain.this, NonConsumptionActivity.class), REQ_SKIN);
							break;
						}
					}
				}).show();
	}

	/**
	 * setting picks which field the chosen index updates: 0 difficulty, 1 piece set, anything else
	 * sound. Each choice is saved at once, bitmaps are reloaded and the dialog closes.
	 */
	private void choose(String title, String[] items, int checked, final int setting) {
		new AlertDialog.Builder(this).setTitle(title).setSingleChoiceItems(items, checked,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (setting == 0) {
							Lemon.depthIndex = which + 1;
						} else if (setting == 1) {
							Lemon.chessIndex = which + 1;
						} else {
							Lemon.soundEnabled = which == 0 ? 1 : 0;
						}
						Lemon.saveSettings();
						m_mainView.loadBitmaps();
						m_mainView.invalidate();
						dialog.dismiss();
					}
				}).show();
	}

	public void Play(int sound) {
		Lemon.playSound(sound);
	}

	public void AddWin() {
		m_WinCount++;
	}

	public void AddFail() {
		m_FailCount++;
	}

	public void AddHe() {
		m_HeCount++;
	}

	public void StartStopGame() {
		m_State = 2;
	}

	public void SetFenData(byte[] fenData) {
		// Bytes are decoded with the platform default charset.
		fen = new String(fenData);
	}

	public void LoadtFenData() {
		// fromFen checks the whole string before touching pos and its result is ignored here, so a
		// rejected string leaves the current position in place.
		pos.fromFen(fen);
	}

	// 重新开始上次载入的局面
	public void StartNewPlay() {
		LoadtFenData();
		m_State = 0;
		m_SelMvFrom = m_SelMvTo = -1;
		stepindex = 0;
		issame = true;
		userMove = 0;
		m_viewByte = null;
	}

	// 棋盘数据，左上角为0，右下角为89
	public void ReadBoardData(byte[] boardData) {
		for (int i = 0; i < 90; i++) {
			// Maps the 0..89 index to the padded board; for example, i = 89 is row 9, col 8, which
			// is square 12 * 16 + 11 = 203.
			boardData[i] = pos.squares[(i / 9 + 3) * 16 + i % 9 + 3];
		}
	}

	public boolean LegalMove(int from, int to) {
		// The move is made and undone on pos to test for check, so pos is unchanged afterwards.
		return pos.legalMove(from, to);
	}

	public int UserMakeMove(int from, int to) {
		userMove = from | (to << 8);
		return makeMove(from, to);
	}

	public int ComputerMove(int from, int to) {
		// The text is built before the move because stepText uses only the square numbers.
		m_viewByte = stepText(from, to).getBytes();
		return makeMove(from, to);
	}

	/**
	 * Searches a copy of the position, deeper for a higher difficulty, and plays the move found;
	 * -1 when the search sees a forced mate against the computer, which then resigns.
	 */
	public int ComputerThink(int state) {
		// Searching a copy keeps searchMove's makes and undos off the live position.
		Position search = pos.copy();
		// Search depth is difficulty + 1: 初级 (1) searches 2 plies and 超级 (4) searches 5.
		int mv = search.searchMove(Lemon.depthIndex + 1);
		// mv 0 means the computer has no legal move, and a score at or below -WIN_VALUE means it
		// sees itself mated.
		if (mv == 0 || search.lastScore <= -Position.WIN_VALUE) {
			return -1;
		}
		// The low 8 bits hold the from square and the rest hold the to square.
		return ComputerMove(mv & 255, mv >> 8);
	}

	/**
	 * The code MainView.dealResult reads: 6 the side to move has no legal move, 1 repetition,
	 * 5 move limit, 8 check, 9 capture, 10 a quiet move.
	 */
	private int makeMove(int from, int to) {
		int captured = pos.makeMove(from, to);
		// For example, from = 0x37 is row 0, col 4, which gives index 4.
		m_SelMvFrom = ((from >> 4) - 3) * 9 + (from & 15) - 3;
		m_SelMvTo = ((to >> 4) - 3) * 9 + (to & 15) - 3;
		// These checks are about the side now to move, and their order decides which code wins. A
		// position with no legal move gives 6 whether or not that side is in check, ahead of
		// repetition, the move limit and check.
		if (!pos.hasLegalMove()) {
			return 6;
		}
		// 3 means this position, with the same side to move, is on the board for the third time
		// since the last capture.
		if (pos.repCount() >= 3) {
			return 1;
		}
		if (pos.quietPlies() >= MOVE_LIMIT) {
			return 5;
		}
		if (pos.inCheck()) {
			return 8;
		}
		return captured != 0 ? 9 : 10;
	}

	// 用户最后一步的走法文字，如h2e2
	public void ReadSteps(byte[] steps) {
		// steps is zero-filled and then gets the 4 move characters, so it must hold at least 4
		// bytes.
		byte[] text = stepText(userMove & 255, userMove >> 8).getBytes();
		Arrays.fill(steps, (byte) 0);
		System.arraycopy(text, 0, steps, 0, text.length);
	}

	private static String stepText(int from, int to) {
		// Column 3..11 becomes a..i, and the rank digit is 9 - row. For example, square 0xA4 (row
		// 7, col 1) becomes "b2".
		return "" + (char) ('a' + (from & 15) - 3) + (char) ('0' + 12 - (from >> 4))
				+ (char) ('a' + (to & 15) - 3) + (char) ('0' + 12 - (to >> 4));
	}

	// 载入皮肤商店选定的棋盘
	public void LoadPanelFromFile() {
		String panel = PreferenceManager.getDefaultSharedPreferences(this).getString("key_options_panel", null);
		if (panel != null) {
			// The stored skin index is a string; it is parsed here, and a missing key keeps the
			// current panel.
			Lemon.panelIndex = Integer.parseInt(panel);
		}
		m_mainView.loadBitmaps();
		m_mainView.invalidate();
	}

	// 残局文件：每行一局，标题|局面|红方着法|黑方应着
	List<String> readManualLines() {
		List<String> lines = new ArrayList<String>();
		try {
			// If the asset cannot be opened, the error is printed and an empty list is returned; a
			// read error keeps the lines read so far.
			BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open("chessmanual.txt"), "UTF-8"));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (line.trim().length() > 0) {
					lines.add(line);
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lines;
	}

	public void readChessManual() {
		List<String> lines = readManualLines();
		// The -1 limit keeps trailing empty fields, so a line ending in "|" still yields an empty
		// fourth field for the black replies.
		String[] fields = lines.get(selectedFruitIndex % lines.size()).split("\\|", -1);
		titlechess = fields[0];
		SetFenData(fields[1].getBytes());
		redSteps = steps(fields[2]);
		blackSteps = steps(fields[3]);
	}

	private static List<String> steps(String text) {
		text = text.trim();
		// Tokens are split on runs of spaces, and an empty field gives an empty list.
		return text.length() == 0 ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(text.split(" +")));
	}

	public void LoadPanelFromFileChessManual() {
		StartNewPlay();
		isloadcanju = true;
		LoadPanelFromFile();
	}

	public void actionAlertDialognext() {
		// Wraps to the first puzzle after the last one.
		selectedFruitIndex = (selectedFruitIndex + 1) % readManualLines().size();
		Lemon.saveSelectedFruit();
		readChessManual();
		LoadPanelFromFileChessManual();
	}

	// 选局
	void chooseManual() {
		List<String> lines = readManualLines();
		String[] titles = new String[lines.size()];
		for (int i = 0; i < titles.length; i++) {
			// A title is the text before the first "|".
			titles[i] = lines.get(i).split("\\|")[0];
		}
		new AlertDialog.Builder(this).setTitle("选局").setItems(titles, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selectedFruitIndex = which;
				Lemon.saveSelectedFruit();
				readChessManual();
				LoadPanelFromFileChessManual();
			}
		}).show();
	}

	public void signIn() {
		HuaweiIdAuthParams authParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM).createParams();
		// The sign-in result comes back to onActivityResult under REQ_SIGN_IN.
		startActivityForResult(HuaweiIdAuthManager.getService(this, authParams).getSignInIntent(), REQ_SIGN_IN);
	}

	public void huaweiAd() {
		BannerView bannerView = new BannerView(this);
		bannerView.setAdId("YOUR_BANNER_AD_ID");
		// Earlier banners are removed, so repeated calls leave one banner in the layout.
		yiimglay.removeAllViews();
		yiimglay.addView(bannerView);
		bannerView.loadAd(new AdParam.Builder().build());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_SKIN) {
			// The panel is reloaded whatever resultCode the store returns.
			LoadPanelFromFile();
		}
		// 登录结果，和SplashActivity的1002一样处理
		if (requestCode == REQ_SIGN_IN) {
			Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
			// Both flags are written together, and commit writes them synchronously before the UI
			// reacts.
			IsLogin = authHuaweiIdTask.isSuccessful();
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			editor.putBoolean("IsLogin", IsLogin);
			editor.putBoolean("Refused", !IsLogin);
			editor.commit();
			if (IsLogin) {
				PublishConfig.enabled = true;
				m_mainView.loadBitmaps();
				m_mainView.invalidate();
			} else {
				Toast.makeText(this, "请登录华为账号", Toast.LENGTH_LONG).show();
			}
		}
	}
}
