/*
 * Draws a Chinese chess board view and handles its input: first a start menu of bitmap buttons,
 * then a 9x10 board whose piece codes are read from ChessMain.uiinstance on every frame.
 * onTouchEvent calls handleMouseUp on each release and then passes the event to the gesture
 * detector, so menu buttons are handled in handleMouseUp, onDown and onSingleTapUp, and board taps
 * are handled in onDown. A legal user move is reported through dealResult and, unless m_State is 2
 * afterwards, hands the turn to run() on a new thread. run() gets a reply from the engine or from
 * the puzzle script and posts the result code to uiHandler, which flips m_State back, reports the
 * result through dealResult on the UI thread and redraws. layoutBoard and then loadBitmaps must
 * run before the first draw or touch, because drawing and hit testing use the sizes and bitmaps
 * they set.
 */
package com.lemon.chess;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lemon.publish.PublishConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import net.uuapps.play.chinachess.huawei.R;

/**
 * An instance is both the GestureDetector listener and the Runnable given to each computer-move
 * thread that startComputerThread starts.
 */
@SuppressLint("DrawAllocation") 
public class MainView extends View  implements GestureDetector.OnGestureListener, Runnable
{
	
	/**
	 * Not assigned in this class. loadBitmaps scales the menu and background images to these sizes
	 * and the button rectangles are derived from them, so both must be positive before loadBitmaps
	 * runs.
	 */
	public int viewWidth, viewHeight;               // 记录MainView的宽度和高度
	Bitmap boardBitmap;                             // 棋盘图片
	Bitmap panelBitmap;                             // 棋盘底图
	Bitmap backgroundBitmap;                        // 背景图片
	Bitmap skinBackground;                          // 皮肤背景图片

	Bitmap startButtonBitmap;                       // 开始游戏按钮图片
	Bitmap startButtonPressedBitmap;                // 开始游戏按钮按下图片
 
	Bitmap gameButtonBitmap;                        // 残局按钮图片
	Bitmap gameButtonPressedBitmap;                 // 残局按钮按下图片

	Bitmap exitButtonBitmap;                        // 退出按钮图片
	Bitmap exitButtonPressedBitmap;                 // 退出按钮按下图片

	// 棋盘左上角坐标和格子大小
	int boardLeft, boardTop, cellSize;
	// ReadSteps读取到的走法文字
	String stepText;
	
	/**
	 * startComputerThread sets this before the worker starts, and uiHandler clears it when the
	 * result arrives. onDown ignores every touch while it is true.
	 */
	boolean thinking;                    // 是否正在思考
	Paint paint = new Paint();    //画笔
	/**
	 * drawBoard reuses this to measure each title so it can centre the text horizontally.
	 */
	Rect textBounds = new Rect(); 
	/**
	 * ReadSteps fills this with the raw bytes of the user's last move, inside run() on the worker
	 * thread.
	 */
	byte[] stepBuffer = new byte[7];                // ReadSteps里面会用到
	
	/**
	 * Sets up the shared paint for the title text in drawBoard: black, left aligned, at
	 * ChessMain.TEXT_SIZE. drawBoard centres the text itself by subtracting half the measured
	 * width.
	 */
	public MainView(Context context, AttributeSet attrs){
		super(context, attrs);
		paint.setStrokeWidth(10);
		paint.setTextSize(ChessMain.TEXT_SIZE);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.LEFT);
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that creates the view. run() posts its result here so that dialogs and invalidate run on
	 * that thread and not on the worker.
	 */
	private Handler uiHandler = new Handler()
	{
		public void handleMessage(Message msg){
		
			// thinking is cleared first, so onDown accepts touches again before any dialog opened
			// below is answered.
			thinking = false;
			// 1 becomes 0 and 0 becomes 1, which gives the turn back to the user after the
			// computer's move. State 2 is left as it is, so a finished game stays finished.
			if(2!=ChessMain.uiinstance.m_State){
				ChessMain.uiinstance.m_State = 1 - ChessMain.uiinstance.m_State;
			}
			// bUser is always false on this path, so in case 6 a decisive result from the
			// computer's move is counted as a loss.
			dealResult(msg.what, false);
			ChessMain.uiinstance.m_mainView.invalidate();
		}
	};
	
	float  menuRatioA     = 0.3f;
	float  menuRatioB     = 0.7f;
	
	float  menuRatioC     = 0.5f;
	float  menuRatioD     = 0.56f;
	
	float  menuRatioE     = 0.3f;
	float  menuRatioF     = 0.7f;
	
	float  menuRatioG     = 0.57f;
	float  menuRatioH     = 0.66f;
	
	float  menuRatioI     = 0.3f;
	float  menuRatioJ     = 0.7f;
	
	float  menuRatioK     = 0.68f;
	float  menuRatioL     = 0.76f;

	/**
	 * Each button's left edge is viewWidth * buttonLeftRatio, and its top is (viewHeight -
	 * boardTop) times that button's own ratio. For example, with viewWidth 1080 the left edge is
	 * (int)410.4 = 410. onDraw, onDown, handleMouseUp and onSingleTapUp all rebuild the rectangles
	 * from these values, so changing one moves both the drawn button and its hit area.
	 */
	float  buttonLeftRatio        = 0.38f;
	float  startButtonTopRatio    = 0.53f;
	float  gameButtonTopRatio     = 0.63f;
	float  exitButtonTopRatio     = 0.73f;
	
	/**
	 * -1 means normal and 0 means pressed. onDown sets these; handleMouseUp, onScroll and
	 * onSingleTapUp reset all three to -1, so onDraw shows a pressed bitmap only between press and
	 * release.
	 */
	public int  startHover = -1;                            // 开始游戏按钮
	public int  gameHover = -1;                             // 残局按钮
	public int  exitHover = -1;                             // 退出按钮
	
	/**
	 * Field initializers run after super(context, attrs), so getContext() is already available
	 * here. This view is its own listener.
	 */
	private GestureDetector gestureDetector = new GestureDetector(getContext(),this); 
	
	/**
	 * Turns a result code from a user move or from the worker into tally updates, sounds and an
	 * end-of-game dialog. Codes -1, 1, 2, 4, 5 and 6 update the tallies before getScoreText runs,
	 * so the dialog shows the new counts. Codes 0 and 11 show a plain draw dialog, and 8, 9 and 10
	 * only play a sound; any other code does nothing. Every dialog button calls Play(1), and the
	 * start buttons also call StartNewPlay and redraw.
	 */
	void dealResult(int res, boolean bUser)
	{
		Log.v("DealResult", "res = " + res);
		switch(res)
		{
			case 1:     // 平局
				ChessMain.uiinstance.isloadcanju =false;
				ChessMain.uiinstance.AddHe();
				String titletie = getScoreText();
				new AlertDialog.Builder(ChessMain.uiinstance).
				setTitle("友情提示").
				setMessage("这么走来走去好辛苦，判和局，再来一局？\r\n"+titletie).
				setPositiveButton("开始", new DialogInterface.OnClickListener() {						
					public void onClick(DialogInterface dialog, int which) {
						ChessMain.uiinstance.Play(1);
						ChessMain.uiinstance.StartNewPlay();
					
						invalidate();
						
					}
				}).show();
				// Unlike cases 2, 4 and 5, this case always plays sound 6, whatever bUser is.
				ChessMain.uiinstance.Lemon.playSound(6);
				ChessMain.uiinstance.StartStopGame();
				break;
			case -1:     // 用户赢了
				 ChessMain.uiinstance.isloadcanju =false;
				 // issame is set back to true on every finished game except code 1, so that run()
				 // again compares the user's moves against the script.
				 ChessMain.uiinstance.issame=true;
				 ChessMain.uiinstance.AddWin();
				 String title = getScoreText();
				// In puzzle mode, "下一局" moves on to the next puzzle.
				if(ChessMain.Mode == 2){
					new AlertDialog.Builder(ChessMain.uiinstance).
					setTitle("友情提示").
					setMessage("你强，我认输了，再来一局？\r\n"+title).
					setPositiveButton("下一局", new DialogInterface.OnClickListener() {						
						public void onClick(DialogInterface dialog, int which) {
							ChessMain.uiinstance.actionAlertDialognext();
						
							MainView.this.invalidate();
							
						}
					}).
					setNeutralButton("取消", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							ChessMain.uiinstance.Play(1);
						}
					}).
					show();
				}else{
					new AlertDialog.Builder(ChessMain.uiinstance).
					setTitle("友情提示").
					setMessage("你强，我认输了，再来一局？\r\n"+title).
					setPositiveButton("开始", new DialogInterface.OnClickListener() {						
						public void onClick(DialogInterface dialog, int which) {
							ChessMain.uiinstance.Play(1);
							ChessMain.uiinstance.StartNewPlay();
					
							invalidate();
							
						}
					}).
					setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							ChessMain.uiinstance.Play(1);
						}
					}).
					show();
				}
				// show() does not wait for the user, so the sound and StartStopGame run while the
				// dialog is still open.
				ChessMain.uiinstance.Lemon.playSound(6);
				ChessMain.uiinstance.StartStopGame();
				break;
			case 2:
				ChessMain.uiinstance.isloadcanju =false;
				 ChessMain.uiinstance.issame=true;
				 ChessMain.uiinstance.AddHe();
				 String titlelose = getScoreText();
				new AlertDialog.Builder(ChessMain.uiinstance).
				setTitle("友情提示").
				setMessage("胜负难分啊，再来一局?\r\n"+titlelose).
				setPositiveButton("开始", new DialogInterface.OnClickListener() {						
					public void onClick(DialogInterface dialog, int which) {
						ChessMain.uiinstance.Play(1);
						ChessMain.uiinstance.StartNewPlay();
				
						invalidate();
						
					}
				}).
				setNeutralButton("取消", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						ChessMain.uiinstance.Play(1);
					}
				}).
				show();
				// bUser selects the sound: 6 when the user's own move ended the game, 5 when the
				// computer's move did. StartStopGame is called in both cases.
				if(bUser){
					ChessMain.uiinstance.Lemon.playSound(6);
					ChessMain.uiinstance.StartStopGame();
				}else{
					ChessMain.uiinstance.Lemon.playSound(5);
					ChessMain.uiinstance.StartStopGame();
						
				}
				break;
			case 4:
				
				 ChessMain.uiinstance.isloadcanju =false;
				 ChessMain.uiinstance.issame=true;
				 ChessMain.uiinstance.AddHe();
				 String titlefinal= getScoreText();
				new AlertDialog.Builder(ChessMain.uiinstance).
				setTitle("友情提示").
				setMessage("还挽回点面子。再来一局？\r\n"+titlefinal).
				setPositiveButton("开始", new DialogInterface.OnClickListener() {						
					public void onClick(DialogInterface dialog, int which) {
						ChessMain.uiinstance.Play(1);
						ChessMain.uiinstance.StartNewPlay();
				
						invalidate();
						
					}
				}).
				setNeutralButton("取消", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						ChessMain.uiinstance.Play(1);
					}
				}).
				show();
				if(bUser){
					ChessMain.uiinstance.Lemon.playSound(6);
					ChessMain.uiinstance.StartStopGame();
				}else{
					ChessMain.uiinstance.Lemon.playSound(5);
					ChessMain.uiinstance.StartStopGame();
						
				}
				
				break;
			case 5:
				 ChessMain.uiinstance.isloadcanju =false;
				 ChessMain.uiinstance.issame=true;
				 ChessMain.uiinstance.AddHe();
				 String titleLosetie = getScoreText();
				new AlertDialog.Builder(ChessMain.uiinstance).
				setTitle("友情提示").
				setMessage("真累啊，就这样吧，再来一局？\r\n"+titleLosetie).
				setPositiveButton("开始", new DialogInterface.OnClickListener() {						
					public void onClick(DialogInterface dialog, int which) {
						ChessMain.uiinstance.Play(1);
						ChessMain.uiinstance.StartNewPlay();
				
						invalidate();
						
					}
				}).
				setNeutralButton("取消", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						ChessMain.uiinstance.Play(1);
					}
				}).
				show();
				if(bUser){
					ChessMain.uiinstance.Lemon.playSound(6);
					ChessMain.uiinstance.StartStopGame();
				}else{
					ChessMain.uiinstance.Lemon.playSound(5);
					ChessMain.uiinstance.StartStopGame();
						
				}
				break;
			case 6:     // 分出胜负，bUser为真时用户获胜，否则电脑获胜
				ChessMain.uiinstance.isloadcanju =false;
				ChessMain.uiinstance.issame=true;
				// The tally and sound are updated before getScoreText, so the message already
				// includes this game.
				if(bUser){
					ChessMain.uiinstance.AddWin();
					ChessMain.uiinstance.Lemon.playSound(6);
					ChessMain.uiinstance.StartStopGame();
					String titlewin = getScoreText();
					// Only a user win in puzzle mode offers the next puzzle; a loss always offers
					// a new game.
					if(ChessMain.Mode == 2){
						new AlertDialog.Builder(ChessMain.uiinstance).
						setTitle("友情提示").
						setMessage("你太棒了,甘拜下风，再来一局？\r\n"+titlewin).
						setPositiveButton("下一局", new DialogInterface.OnClickListener() {						
							public void onClick(DialogInterface dialog, int which) {
								ChessMain.uiinstance.actionAlertDialognext();
							
								MainView.this.invalidate();
								
							}
						}).
						setNeutralButton("取消", new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								ChessMain.uiinstance.Play(1);
							}
						}).
						show();
					}else{
						new AlertDialog.Builder(ChessMain.uiinstance).
						setTitle("友情提示").
						setMessage("你太棒了,甘拜下风，再来一局？\r\n"+titlewin).
						setPositiveButton("开始", new DialogInterface.OnClickListener() {						
							public void onClick(DialogInterface dialog, int which) {
								ChessMain.uiinstance.Play(1);
								ChessMain.uiinstance.StartNewPlay();
						
								invalidate();
								
							}
						}).
						setNeutralButton("取消", new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								ChessMain.uiinstance.Play(1);
							}
						}).
						show();
					}
				}else{
					ChessMain.uiinstance.AddFail();
					ChessMain.uiinstance.Lemon.playSound(5);
					ChessMain.uiinstance.StartStopGame();
					String titlefail = getScoreText();
					new AlertDialog.Builder(ChessMain.uiinstance).
					setTitle("友情提示").
					setMessage("承让承让，是否再来一局？\r\n"+titlefail).
					setPositiveButton("开始", new DialogInterface.OnClickListener() {						
						public void onClick(DialogInterface dialog, int which) {
							ChessMain.uiinstance.Play(1);
							ChessMain.uiinstance.StartNewPlay();
					
							invalidate();
							
						}
					}).
					setNeutralButton("取消", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							ChessMain.uiinstance.Play(1);
						}
					}).
					show();
				}
				break;
			// Codes 8, 9 and 10 only play a sound and leave the game running, with no tally change
			// or dialog.
			case 9:
				ChessMain.uiinstance.Lemon.playSound(4);
				break;
			case 10:
				ChessMain.uiinstance.Lemon.playSound(3);
				break;
				
			case 8:
				ChessMain.uiinstance.Lemon.playSound(8);
				break;
			// Code 0 falls through to 11. run() posts 0 when neither the engine nor the script set
			// a result, for example when blackSteps has no reply for this step. No tally changes
			// and StartStopGame is not called.
			case 0:
			case 11:     // 和棋
				ChessMain.uiinstance.isloadcanju =false;
				ChessMain.uiinstance.issame=true;
				new AlertDialog.Builder(ChessMain.uiinstance).
				setTitle("友情提示").
				setMessage("和棋，再来一局?\r\n").
				setPositiveButton("开始", new DialogInterface.OnClickListener() {						
					public void onClick(DialogInterface dialog, int which) {
						ChessMain.uiinstance.Play(1);
						ChessMain.uiinstance.StartNewPlay();
				
						invalidate();
						
					}
				}).
				setNeutralButton("取消", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						ChessMain.uiinstance.Play(1);
					}
				}).
				show();
				ChessMain.uiinstance.Lemon.playSound(6);
				break;
		}
	}
	
	// 绘制棋盘
	protected void drawBoard(Canvas canvas)
	{
		// Pieces are inset a quarter cell from the board image's top-left corner. With cellSize 80
		// the first point is at (boardLeft+20, boardTop+20), and each following column or row is
		// 80 pixels further on. pointToIndex uses the same origin, so the two must change
		// together.
		int margin = cellSize / 4;
		int x0 = boardLeft + margin;
		int y0 = boardTop + margin;

		// i walks the 9 columns and j the 10 rows. k = j*9 + i matches boardData's row-major
		// order; for example, column 4 of row 9 is 85.
		for(int i = 0; i < 9; ++i){
			for(int j = 0; j < 10; ++j){
				int x = x0 + cellSize*i;
				int y = y0 + cellSize*j;
				int k = j*9 + i;
				byte idx = boardData[k];
				// Code 0 is an empty point. Other codes go through getPieceBitmapIndex, which maps
				// codes 16-31 to images 7-13 and codes from 32 upward to images 0-6.
				if(idx != 0){
					int bmpId = this.getPieceBitmapIndex(idx);
					canvas.drawBitmap(pieceBitmaps[bmpId], x, y, null);
				}
				// Image 14 is the skin's selection marker. It is drawn over the points held in
				// m_SelMvFrom and m_SelMvTo, and a value of -1 never matches k.
				if(k == ChessMain.uiinstance.m_SelMvFrom){
					canvas.drawBitmap(pieceBitmaps[14], x, y, null);
				}
				if(k == ChessMain.uiinstance.m_SelMvTo){
					canvas.drawBitmap(pieceBitmaps[14], x, y, null);
				}
			}
		}
		// Puzzle mode draws the puzzle title centred, halfway down the strip above the board.
		if(ChessMain.Mode ==2){
			String title = ChessMain.uiinstance.titlechess;
			paint.getTextBounds(title, 0, title.length(), textBounds);//获得文字的大小
			
			int y = boardTop / 2;
			 canvas.drawText(title,this.getMeasuredWidth() / 2-textBounds.width()/2,  y, paint); // 绘制文字
		}
		// Mode 1 draws the label for the current depthIndex, followed by m_viewByte decoded as
		// GB2312 in brackets, three quarters of the way down the strip above the board. If
		// decoding throws, no line is drawn.
		if(ChessMain.Mode ==1 && ChessMain.uiinstance.m_viewByte!=null){
			try
			{
				String showtext = new String(ChessMain.uiinstance.m_viewByte,"GB2312");
				String title = ChessMain.uiinstance.m_ViewString[ChessMain.uiinstance.Lemon.depthIndex]+"["+showtext+"]";
				paint.getTextBounds(title, 0, title.length(), textBounds);
				
				int y = boardTop / 2+boardTop / 4;
				 canvas.drawText(title,this.getMeasuredWidth() / 2-textBounds.width()/2,  y, paint); // 绘制文字
			}
			catch (UnsupportedEncodingException e)
			{
				e.getMessage();
			}
		}
		// Without m_viewByte only the label is drawn. Prefixing "" turns a null array entry into
		// the text "null" instead of passing null to getTextBounds.
		if(ChessMain.Mode == 1 && ChessMain.uiinstance.m_viewByte==null){
			String title = ""+ChessMain.uiinstance.m_ViewString[ChessMain.uiinstance.Lemon.depthIndex];
			paint.getTextBounds(title, 0, title.length(), textBounds);
			
			int y = boardTop / 2+boardTop / 4;
			 canvas.drawText(title,this.getMeasuredWidth() / 2-textBounds.width()/2,  y, paint); // 绘制文字
		}
	}
	
	// 将屏幕坐标变换为棋盘数组索引
	short pointToIndex(int x, int y)
	{
		// Points outside isInBoard give -1; every accepted point maps into 0-89.
		if(!isInBoard(x, y)){
			return -1;
		}
		
		// Same origin as drawBoard. With cellSize 80 and x = boardLeft + 100, col = (100 - 20) /
		// 80 = 1. A touch in the first quarter cell gives a small negative offset, which Java
		// integer division rounds toward zero, so it still lands in column 0. At the right edge,
		// boardLeft + 720, the column is 700 / 80 = 8.
		int margin = cellSize / 4;
		int x0 = boardLeft + margin;
		int y0 = boardTop + margin;
		short col = (short) ((x - x0) / cellSize);
		short row = (short) ((y - y0) / cellSize);
		// Row-major, numbered the same way as boardData.
		short idx = (short)( row*9 + col);
		
		return idx;
	}
	
	/**
	 * 获取显示战绩的字符串
	 */
	public String getScoreText()
	{
		// Starts with a line break so the result sits on its own line after the dialog message.
		// Modes other than 1 and 2 return only this line break.
		String resstr="\r\n" ;
		if(ChessMain.Mode ==1){
			resstr ="\r\n";
			// depthIndex 1-4 adds a difficulty label before the win, loss and draw counts; any
			// other value shows only the counts.
			switch (ChessMain.uiinstance.Lemon.depthIndex) {
			case 1:
				resstr +="初级难度" ;
				resstr += "\r\n"+"胜利:";
				resstr += ChessMain.uiinstance.m_WinCount;
				resstr +="\r\n"+"失败:";
				resstr += ChessMain.uiinstance.m_FailCount;
				resstr +="\r\n"+"和棋:";
				resstr += ChessMain.uiinstance.m_HeCount;
				break;
			case 2:
				resstr +="中级难度" ;
				resstr += "\r\n"+"胜利:";
				resstr += ChessMain.uiinstance.m_WinCount;
				resstr +="\r\n"+"失败:";
				resstr += ChessMain.uiinstance.m_FailCount;
				resstr +="\r\n"+"和棋:";
				resstr += ChessMain.uiinstance.m_HeCount;
				break;
			case 3:
				resstr +="高级难度" ;
				resstr += "\r\n"+"胜利:";
				resstr += ChessMain.uiinstance.m_WinCount;
				resstr +="\r\n"+"失败:";
				resstr += ChessMain.uiinstance.m_FailCount;
				resstr +="\r\n"+"和棋:";
				resstr += ChessMain.uiinstance.m_HeCount;
				break;
			case 4:
				resstr +="超级难度" ;
				resstr += "\r\n"+"胜利:";
				resstr += ChessMain.uiinstance.m_WinCount;
				resstr +="\r\n"+"失败:";
				resstr += ChessMain.uiinstance.m_FailCount;
				resstr +="\r\n"+"和棋:";
				resstr += ChessMain.uiinstance.m_HeCount;
				break;
			default:
				resstr += "\r\n"+"胜利:";
				resstr += ChessMain.uiinstance.m_WinCount;
				resstr +="\r\n"+"失败:";
				resstr += ChessMain.uiinstance.m_FailCount;
				resstr +="\r\n"+"和棋:";
				resstr += ChessMain.uiinstance.m_HeCount;
				break;
				
			}
		}
		// In puzzle mode the counts are dropped and the puzzle title is returned instead.
		if(ChessMain.Mode == 2){
			resstr =ChessMain.uiinstance.titlechess;
		}
		
		
			
			return resstr;
	}
	
	// 加载所有棋子的图片
	Bitmap[] pieceBitmaps = new Bitmap[16];
	/**
	 * Loads and scales every image the view draws. cellSize, viewWidth and viewHeight must already
	 * be set and positive, because each size here comes from them and createScaledBitmap rejects a
	 * zero size. Piece images 0-13 come from assets in the current piece style through
	 * loadAssetBitmap; slot 14 is the skin's selection marker.
	 */
	public void loadBitmaps()
	{
		// Slots 0-6 and 7-13 must stay in the order that getPieceBitmapIndex assumes.
		pieceBitmaps[0] = loadAssetBitmap("AI01.aid");
		pieceBitmaps[1] = loadAssetBitmap("AI02.aid");
		pieceBitmaps[2] = loadAssetBitmap("AI03.aid");
		pieceBitmaps[3] = loadAssetBitmap("AI04.aid");
		pieceBitmaps[4] = loadAssetBitmap("AI_a.aid");
		pieceBitmaps[5] = loadAssetBitmap("AI_b.aid");
		pieceBitmaps[6] = loadAssetBitmap("AI_c.aid");
		pieceBitmaps[7] = loadAssetBitmap("AI_d.aid");
		pieceBitmaps[8] = loadAssetBitmap("AI_e.aid");
		pieceBitmaps[9] = loadAssetBitmap("AI_f.aid");
		pieceBitmaps[10] = loadAssetBitmap("AI_aa.aid");
		pieceBitmaps[11] = loadAssetBitmap("AI_bb.aid");
		pieceBitmaps[12] = loadAssetBitmap("AI_cc.aid");
		pieceBitmaps[13] = loadAssetBitmap("AI_dd.aid");
		
		// 加载棋盘图片
		boardBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.qb);
		// The board image is 9.5 by 10.5 cells, the same extent that layoutBoard fits into the
		// view.
		boardBitmap = Bitmap.createScaledBitmap(boardBitmap, (int) (cellSize*9.5), (int) (cellSize*10.5), true);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the image size, so a large background can be subsampled
		// before it is decoded in full.
		options.inJustDecodeBounds = true;
		skinBackground = BitmapFactory.decodeResource(getResources(), R.drawable.skbg, options);
        int sourceWidth = options.outWidth;
        int sourceHeight = options.outHeight;
        Display display = ChessMain.uiinstance.getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        // These are integer ratios of image size to screen size; the larger one, if it is at least
        // 1, becomes inSampleSize. For a 2160x3840 image on a 1080x1920 screen both ratios are 2,
        // so the image decodes at half size. An image smaller than the screen gives 0 and 0, which
        // leaves the sample size at 1.
        int wRatio = sourceWidth/screenWidth;
        int hRatio = sourceHeight/screenHeight;
        int sampleRatio = 1;
        if(hRatio>=wRatio && hRatio >=1){
        	sampleRatio = hRatio;
        }else if(wRatio>=hRatio &&wRatio>=1){
        	sampleRatio = wRatio;
        }
        options.inSampleSize = sampleRatio;
        options.inJustDecodeBounds = false;
        skinBackground = BitmapFactory.decodeResource(getResources(), R.drawable.skbg, options);
		// Whatever the subsampling, the result is then stretched to exactly the view size.
		skinBackground = Bitmap.createScaledBitmap(skinBackground, viewWidth, viewHeight, true);
		// 加载开始游戏按钮
		startButtonBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ks);
		// Each menu button is 23% of the view width and 6% of its height. These bitmap sizes also
		// set the touch rectangles built in the touch handlers.
		startButtonBitmap = Bitmap.createScaledBitmap(startButtonBitmap, (int) (viewWidth*0.23), (int) (viewHeight*0.06), true);

		startButtonPressedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.kss);
		startButtonPressedBitmap = Bitmap.createScaledBitmap(startButtonPressedBitmap, (int) (viewWidth*0.23), (int) (viewHeight*0.06), true);
		
		// 加载残局按钮，未登录时显示登录按钮
		gameButtonBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.canju);
		// When PublishConfig.enabled is false, the middle button uses the denglu images. onDraw
		// then draws only this button, and a tap on it in handleMouseUp calls signIn.
		if(!PublishConfig.enabled){
			
			gameButtonBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.denglu);
			
		}
		gameButtonBitmap = Bitmap.createScaledBitmap(gameButtonBitmap, (int) (viewWidth*0.23), (int) (viewHeight*0.06), true);

		gameButtonPressedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.canjuns);
		if(!PublishConfig.enabled){
			
			gameButtonPressedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.denglus);
			
		}
		gameButtonPressedBitmap = Bitmap.createScaledBitmap(gameButtonPressedBitmap, (int) (viewWidth*0.23), (int) (viewHeight*0.06), true);
		
		// 加载退出按钮
		exitButtonBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.tc);
		exitButtonBitmap = Bitmap.createScaledBitmap(exitButtonBitmap, (int) (viewWidth*0.23), (int) (viewHeight*0.06), true);

		exitButtonPressedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.tcc);
		exitButtonPressedBitmap = Bitmap.createScaledBitmap(exitButtonPressedBitmap, (int) (viewWidth*0.23), (int) (viewHeight*0.06), true);
		
		
		backgroundBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.background);
		
		// 按皮肤加载棋盘底图和焦点图片
		switch (ChessMain.uiinstance.Lemon.panelIndex) {
		case 1:
			panelBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.b1);
			pieceBitmaps[14] = BitmapFactory.decodeResource(this.getResources(), R.drawable.sel);//焦点
			break;
		case 2:
			panelBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.b2);
			pieceBitmaps[14] = BitmapFactory.decodeResource(this.getResources(), R.drawable.sel);//焦点
			break;
		case 3:
			panelBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.b3);
			pieceBitmaps[14] = BitmapFactory.decodeResource(this.getResources(), R.drawable.sel);//焦点
			break;
		case 4:
			panelBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.b4);
			pieceBitmaps[14] = BitmapFactory.decodeResource(this.getResources(), R.drawable.sel);//焦点
			break;
		case 5:
			panelBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.b5);
			pieceBitmaps[14] = BitmapFactory.decodeResource(this.getResources(), R.drawable.sel);
			break;
		case 6:
			panelBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.b6);
			pieceBitmaps[14] = BitmapFactory.decodeResource(this.getResources(), R.drawable.sell);
			break;
		default:
			panelBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.b1);
			pieceBitmaps[14] = BitmapFactory.decodeResource(this.getResources(), R.drawable.sel);//焦点
			break;
		}
		// The backdrop is 10.4 cells tall, a little shorter than the 10.5-cell board image drawn
		// over it at the same origin.
		panelBitmap = Bitmap.createScaledBitmap(panelBitmap, (int) (cellSize*9.5), (int) (cellSize*10.4), true);
		
		// Scales the 14 piece images and the marker to one cell each, the size drawBoard draws
		// them at.
		for(int i = 0; i < 15; ++i){
			pieceBitmaps[i] = Bitmap.createScaledBitmap(pieceBitmaps[i], cellSize, cellSize, true);
		}
		backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, viewWidth, viewHeight, true);
	}
	
	// 判断坐标是否在棋盘内
	public boolean isInBoard(int x, int y){
		// Bounds are inclusive and cover 9 by 10 cells from the board's top-left corner, not the
		// whole 9.5 by 10.5 image. With cellSize 80, any x from boardLeft to boardLeft + 720 is
		// inside.
		return !(x < boardLeft || x > (boardLeft + cellSize*9)
				|| y < boardTop || y > (boardTop + cellSize*10));
	}
	

	// 鼠标松开时的回调函数
	protected boolean handleMouseUp(MotionEvent motionEvent)
	{
		System.out.println("##########MyOnMouseUp#########");
		int x = (int) motionEvent.getX();
		int y = (int) motionEvent.getY();
		
		// x1 and y1 are only printed.
		float x1 = motionEvent.getX()/viewWidth;
		float y1 = motionEvent.getY()/(viewHeight - ChessMain.uiinstance.statusBarHeight1*2);
		System.out.println("##########MyOnMouseUp#########"+x1+"============"+y1);
		// These are the same rectangles onDraw draws the buttons in, so the button bitmaps must be
		// loaded first.
		Rect buttonStartRect    = new Rect((int) (viewWidth*buttonLeftRatio),    (int) ((viewHeight - this.boardTop)*startButtonTopRatio),    (int)(viewWidth*buttonLeftRatio) + startButtonBitmap.getWidth(),    (int)((viewHeight - this.boardTop)*startButtonTopRatio) + startButtonBitmap.getHeight());     // 开始游戏按钮的位置
		Rect buttonGameRect   = new Rect((int) (viewWidth*buttonLeftRatio),    (int) ((viewHeight - this.boardTop)*gameButtonTopRatio),     (int)(viewWidth*buttonLeftRatio) + gameButtonBitmap.getWidth(),     (int)((viewHeight - this.boardTop)*gameButtonTopRatio) + gameButtonBitmap.getHeight());     // 残局按钮的位置
		Rect buttonExitRect   = new Rect((int) (viewWidth*buttonLeftRatio),    (int) ((viewHeight - this.boardTop)*exitButtonTopRatio), (int)(viewWidth*buttonLeftRatio) + exitButtonBitmap.getWidth(), (int)((viewHeight - this.boardTop)*exitButtonTopRatio) + exitButtonBitmap.getHeight());     // 退出按钮的位置
		
		// Start button: with PublishConfig.enabled false it only calls signIn. Otherwise it
		// switches to mode 1, leaves the menu, shows the game buttons and sets up a new game from
		// the standard start position given as a FEN string.
		if(ChessMain.uiinstance.begame&&!ChessMain.uiinstance.gamebegin){
			if(buttonStartRect.contains(x, y)){
			    if(!PublishConfig.enabled){
			    	ChessMain.uiinstance.signIn();
		    	}else
		    	{
		        		    	ChessMain.Mode = 1;
				        		ChessMain.uiinstance.begame = false;
				    			ChessMain.uiinstance.gamebegin = true;
				    			ChessMain.uiinstance.btnNewGame.setVisibility(View.VISIBLE);
				    			ChessMain.uiinstance.btnNewGame.setText("开始");
				    			ChessMain.uiinstance.btnBackChess.setVisibility(View.VISIBLE);
				    			ChessMain.uiinstance.btnSet.setVisibility(View.VISIBLE);
				    			ChessMain.uiinstance.btnExit.setVisibility(View.VISIBLE);
				    			ChessMain.uiinstance.btnback.setVisibility(View.VISIBLE);
				    			
				    			ChessMain.uiinstance.SetFenData("rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w".getBytes());
				    			// 设置局面
				    			ChessMain.uiinstance.LoadtFenData();
				    			
				    			ChessMain.uiinstance.StartNewPlay();
								invalidate();
								ChessMain.uiinstance.LoadPanelFromFile();
								// Mode 0 is MODE_PRIVATE. The extra ChessMain call below runs only
								// when the stored ysxy flag is true, and a missing flag counts as
								// false.
								SharedPreferences preferences = ChessMain.uiinstance.getSharedPreferences(ChessMain.StrPublishID,  0);  
								 boolean  agreed  = preferences.getBoolean("ysxy", false);
								 Log.i("","ysxysate"+agreed);
								 if(agreed){
									 
									 ChessMain.uiinstance.huaweiAd();
									 
								 }
		        		   
			    	}
						
			}
		}
		// Puzzle button: sets mode 2 and beginOrBtn to 1, then reads the puzzle list and loads its
		// board before redrawing.
		if(ChessMain.uiinstance.begamecanju&&!ChessMain.uiinstance.gamebegin){
			if(buttonGameRect.contains(x, y)){
		    	if(!PublishConfig.enabled){
		    		ChessMain.uiinstance.signIn();
		    		
		    	}else{
		    		ChessMain.Mode = 2;
	    			ChessMain.uiinstance.begamecanju = false;
	    			ChessMain.uiinstance.gamebegin = true;
	    			ChessMain.uiinstance.btnNewGame.setVisibility(View.VISIBLE);
	    			ChessMain.uiinstance.btnNewGame.setText("选局");
	    			ChessMain.uiinstance.btnBackChess.setVisibility(View.VISIBLE);
	    			ChessMain.uiinstance.btnSet.setVisibility(View.VISIBLE);
	    			ChessMain.uiinstance.btnExit.setVisibility(View.VISIBLE);
	    			ChessMain.uiinstance.btnback.setVisibility(View.VISIBLE);
	    			ChessMain.uiinstance.beginOrBtn = 1;

	        		ChessMain.uiinstance.readChessManual();
	        		ChessMain.uiinstance.LoadPanelFromFileChessManual();
					invalidate();
					SharedPreferences preferences = ChessMain.uiinstance.getSharedPreferences(ChessMain.StrPublishID,  0 );  
					 boolean  agreed  = preferences.getBoolean("ysxy", false);
					 Log.i("","ysxysate"+agreed);
					 if(agreed){
						 
						 ChessMain.uiinstance.huaweiAd();
						 
					 }

		    	}
			}
		}
		
		// Exit sets mode 0 but ends the process only when PublishConfig.enabled is true.
		// System.exit means the rest of this method does not run.
		if(ChessMain.uiinstance.begset&&!ChessMain.uiinstance.gamebegin){	
			if(buttonExitRect.contains(x, y)){
				//关闭程序
				ChessMain.Mode = 0;
				if(PublishConfig.enabled){
					System.exit(0);
				}
			}
		}
		
		// A release clears every pressed look, even when the tap hit no button.
		startHover = -1;
		gameHover = -1;
		exitHover = -1;
		System.out.println("当前模式---"+ChessMain.Mode);
		
		System.out.println("##########MyOnMouseUp#####end####");
		return true;
		
		}
	
	// 更新棋盘数据
	protected void loadBoardData(){
		// onDraw calls this on every frame, so the drawn board always matches ChessMain's current
		// position.
		ChessMain.uiinstance.ReadBoardData(boardData);
	}
	// 棋盘数据，左上角为0，右下角为89，从左至右、自上而下按顺序编号
	byte[] boardData = new byte[90];
	
	/**
	 * Builds the asset path from chessIndex: styles 1 and 2 use the AlphaBeta folder with prefix A
	 * or K, style 3 uses the easy folder with prefix E, and any other value uses style 1. For
	 * AI01.aid in style 2 the path is AlphaBeta/KAI01.aid. Returns null if the asset cannot be
	 * opened; decodeStream also returns null for data it cannot decode.
	 */
	public Bitmap loadAssetBitmap(String src)
	{
		int nStyle = ChessMain.uiinstance.Lemon.chessIndex;
		String strFilePath;
		switch(nStyle)
		{
		case 1: strFilePath = "AlphaBeta/A" + src; break;
		case 2: strFilePath = "AlphaBeta/K" + src; break;
		case 3: strFilePath = "easy/E" + src; break;
		default: strFilePath = "AlphaBeta/A" + src; break;
		}
		try {
			InputStream is = ChessMain.uiinstance.assetManager.open(strFilePath);
			
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Fits a 9.5 by 10.5 cell board into the box by taking the smaller of the two cell sizes. With
	 * a 1080 by 1700 box, w = 113 and h = 161, so cellSize is 113, the board spans (int)(113*9.5)
	 * = 1073 pixels, and boardLeft is left + 3.
	 */
	void layoutBoard(int left, int top, int right, int bottom)
	{
		int width = right - left;
		int height = bottom - top;

		int w = (int)(width / 9.5f);
		int h = (int)(height / 10.5f);

		if(w > h){
			w = h;
		}

		this.cellSize = w;
		this.boardLeft = left + (width - (int)(this.cellSize*9.5f))/2;
		// Vertical centring does not use bottom - top. It centres within viewHeight minus twice
		// statusBarHeight1, read through ChessMain.uiinstance.m_mainView, and then adds top, so
		// viewHeight must already be set.
		this.boardTop = top + ((ChessMain.uiinstance.m_mainView.viewHeight - ChessMain.uiinstance.statusBarHeight1*2) - (int)(this.cellSize*10.5f))/2;
	}
	
	protected void startComputerThread()
	{
		// thinking is set before start() so that no tap can get through onDown while the worker
		// starts. Each call starts a new thread that runs run().
		thinking = true;
		Thread thread = new Thread(this);
		thread.start();
	}
	
	//手势
	@Override
	public boolean onDown(MotionEvent e) {
		int x = (int) e.getX();
		int y = (int) e.getY();
		
		System.out.println("##########onDown#########"+ChessMain.uiinstance.gamebegin);
		Rect buttonStartRect    = new Rect((int) (viewWidth*buttonLeftRatio),    (int) ((viewHeight - this.boardTop)*startButtonTopRatio),    (int)(viewWidth*buttonLeftRatio) + startButtonBitmap.getWidth(),    (int)((viewHeight - this.boardTop)*startButtonTopRatio) + startButtonBitmap.getHeight());     // 开始游戏按钮的位置
		Rect buttonGameRect   = new Rect((int) (viewWidth*buttonLeftRatio),    (int) ((viewHeight - this.boardTop)*gameButtonTopRatio),     (int)(viewWidth*buttonLeftRatio) + gameButtonBitmap.getWidth(),     (int)((viewHeight - this.boardTop)*gameButtonTopRatio) + gameButtonBitmap.getHeight());     // 残局按钮的位置
		Rect buttonExitRect   = new Rect((int) (viewWidth*buttonLeftRatio),    (int) ((viewHeight - this.boardTop)*exitButtonTopRatio), (int)(viewWidth*buttonLeftRatio) + exitButtonBitmap.getWidth(), (int)((viewHeight - this.boardTop)*exitButtonTopRatio) + exitButtonBitmap.getHeight());     // 退出按钮的位置
		
		// The rectangles above are built even while the computer is thinking; the touch is then
		// dropped.
		if(thinking)
			return false;
		if(!ChessMain.uiinstance.gamebegin){
			if(ChessMain.uiinstance.begame){
				if(buttonStartRect.contains(x, y)){
					startHover = 0;
					invalidate();	
					return true;
				}
			}
			if(ChessMain.uiinstance.begamecanju){
				if(buttonGameRect.contains(x, y)){
					gameHover = 0;
					invalidate();	
					return true;
				}
			}
			
			if(ChessMain.uiinstance.begset){
				
				if(buttonExitRect.contains(x, y)){
					exitHover = 0;
					invalidate();	
					return true;
				}
			}
			// A menu touch that hits no button is consumed as well.
			if(!ChessMain.uiinstance.gamebegin){
				return true;
			}
		}
		// m_State 2 means the game is over, so any touch then asks whether to start again.
		if(ChessMain.uiinstance.m_State == 2){
			//如果棋局已结束
			new AlertDialog.Builder(ChessMain.uiinstance).
			setTitle("友情提示").
			setMessage("当前局已经结束，重开一局吗？").
			setPositiveButton("开始", new DialogInterface.OnClickListener() {						
				public void onClick(DialogInterface dialog, int which) {
					ChessMain.uiinstance.Play(1);
					
					ChessMain.uiinstance.StartNewPlay();
						invalidate();
					
				}
			}).
			setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					ChessMain.uiinstance.Play(1);
				}
			}).
			show();
			return false;
		}
		if (isInBoard(x, y))	
	    {
			// Only m_State 0 accepts moves; state 1 is set while the computer thread has the turn.
			if(ChessMain.uiinstance.m_State == 0){
		        // 如果当前为电脑走，则不作响应
				short from = (short)ChessMain.uiinstance.m_SelMvFrom;
				ChessMain.uiinstance.m_SelMvFrom = -1;
				ChessMain.uiinstance.m_SelMvTo = -1;
				short idx = pointToIndex(x, y);
				// Bit 16 is set for codes 16-31, which getPieceBitmapIndex maps to images 7-13,
				// and clear for 32-47. Tapping such a piece always reselects it, so a move target
				// must not have this bit.
				if((boardData[idx]&16) != 0){//是否己方棋子
					if(from != -1){
						ChessMain.uiinstance.m_SelMvFrom = -1;
					}
					ChessMain.uiinstance.m_SelMvFrom = idx;
					ChessMain.uiinstance.Lemon.playSound(2);
				}
				else if(from != -1){
					// 转换为16x16棋盘中的坐标
					short nFrom = (short)((from / 9 + 3) * 16 + from % 9 + 3);
					short nTo = (short)((idx / 9 + 3) * 16 + idx % 9 + 3);
					if(ChessMain.uiinstance.LegalMove(nFrom, nTo)){
							// The move result goes through dealResult first. The turn passes to
							// the computer only if m_State is still not 2 afterwards, and
							// uiHandler sets it back to 0 when the worker finishes.
							dealResult(ChessMain.uiinstance.UserMakeMove(nFrom, nTo), true);
							if(ChessMain.uiinstance.m_State != 2){   // 游戏未结束
								ChessMain.uiinstance.m_State = 1;
								startComputerThread();
							}
					}else{
						// Illegal target: the selection was already cleared above, and sound 7
						// plays.
						ChessMain.uiinstance.Lemon.playSound(7);
					}
				}
				System.out.println("##########onDown#####end####");
			
				invalidate();
			}
	    }
		return false;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(ChessMain.uiinstance.begame&&ChessMain.uiinstance.begamecanju){
		//启动画面
		//绘制开始游戏按钮
			canvas.drawBitmap(skinBackground,0,0,null);
			// The start and exit buttons are drawn only when PublishConfig.enabled is true; the
			// middle button is always drawn.
			if(PublishConfig.enabled){
				if(startHover==-1){
					canvas.drawBitmap(startButtonBitmap,viewWidth*buttonLeftRatio,(viewHeight - this.boardTop)*startButtonTopRatio,null);
				}

				if(startHover!=-1){
					canvas.drawBitmap(startButtonPressedBitmap,viewWidth*buttonLeftRatio,(viewHeight - this.boardTop)*startButtonTopRatio,null);
					}
				}
			//绘制残局按钮
			if(gameHover==-1){
				canvas.drawBitmap(gameButtonBitmap, viewWidth*buttonLeftRatio,
					                 (viewHeight - this.boardTop)*gameButtonTopRatio, null);
			}
			
			if(gameHover!=-1){
				canvas.drawBitmap(gameButtonPressedBitmap, viewWidth*buttonLeftRatio,
		                 (viewHeight - this.boardTop)*gameButtonTopRatio, null);
			}
					
			//绘制退出按钮
			if(PublishConfig.enabled){
				if(exitHover==-1){
					canvas.drawBitmap(exitButtonBitmap,viewWidth*buttonLeftRatio,(viewHeight - this.boardTop)*exitButtonTopRatio,null);
				}

				if(exitHover!=-1){
					canvas.drawBitmap(exitButtonPressedBitmap,viewWidth*buttonLeftRatio,(viewHeight - this.boardTop)*exitButtonTopRatio,null);
					}
				}
					
		}else{
			canvas.drawBitmap(this.backgroundBitmap, 0, 0, null);
			canvas.drawBitmap(this.panelBitmap, boardLeft, boardTop, null);
			
			canvas.drawBitmap(boardBitmap, this.boardLeft, this.boardTop, null);
			
			this.loadBoardData();
			this.drawBoard(canvas);
		}

	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		startHover = -1;
		gameHover = -1;
		exitHover = -1;
		invalidate();
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		System.out.println("##########onSingleTapUp#########");
		
		int x = (int) e.getX();
		int y = (int) e.getY();
		
		startHover = -1;
		gameHover = -1;
		exitHover = -1;
		
		
		System.out.println("##########onSingleTapUp###ChessMain.uiinstance.IsLogin######"+ChessMain.uiinstance.IsLogin);
		
		Rect buttonStartRect    = new Rect((int) (viewWidth*buttonLeftRatio),    (int) ((viewHeight - this.boardTop)*startButtonTopRatio),    (int)(viewWidth*buttonLeftRatio) + startButtonBitmap.getWidth(),    (int)((viewHeight - this.boardTop)*startButtonTopRatio) + startButtonBitmap.getHeight());     // 开始游戏按钮的位置
		Rect buttonGameRect   = new Rect((int) (viewWidth*buttonLeftRatio),    (int) ((viewHeight - this.boardTop)*gameButtonTopRatio),     (int)(viewWidth*buttonLeftRatio) + gameButtonBitmap.getWidth(),     (int)((viewHeight - this.boardTop)*gameButtonTopRatio) + gameButtonBitmap.getHeight());     // 残局按钮的位置
		Rect buttonExitRect   = new Rect((int) (viewWidth*buttonLeftRatio),    (int) ((viewHeight - this.boardTop)*exitButtonTopRatio), (int)(viewWidth*buttonLeftRatio) + exitButtonBitmap.getWidth(), (int)((viewHeight - this.boardTop)*exitButtonTopRatio) + exitButtonBitmap.getHeight());     // 退出按钮的位置
		
		if(ChessMain.uiinstance.begame&&!ChessMain.uiinstance.gamebegin){
			if(buttonStartRect.contains(x, y)){	
				if(ChessMain.uiinstance.IsLogin){
					ChessMain.uiinstance.begame = false;
					ChessMain.uiinstance.btnNewGame.setVisibility(View.VISIBLE);
					ChessMain.uiinstance.btnNewGame.setText("开始");
					ChessMain.uiinstance.btnBackChess.setVisibility(View.VISIBLE);
					ChessMain.uiinstance.btnSet.setVisibility(View.VISIBLE);
					ChessMain.uiinstance.btnExit.setVisibility(View.VISIBLE);
					invalidate();
					ChessMain.uiinstance.LoadPanelFromFile();
				}
				
			}
		}
		if(ChessMain.uiinstance.begamecanju&&!ChessMain.uiinstance.gamebegin){
			if(buttonGameRect.contains(x, y)){
				if(ChessMain.uiinstance.IsLogin){
					ChessMain.uiinstance.begamecanju = false;
					ChessMain.uiinstance.btnNewGame.setVisibility(View.VISIBLE);
					ChessMain.uiinstance.btnNewGame.setText("选局");
					ChessMain.uiinstance.btnBackChess.setVisibility(View.VISIBLE);
					ChessMain.uiinstance.btnSet.setVisibility(View.VISIBLE);
					ChessMain.uiinstance.btnExit.setVisibility(View.VISIBLE);
					ChessMain.uiinstance.btnback.setVisibility(View.VISIBLE);
					invalidate();
				
				}
			}
		}
		
		// Exit only redraws here; the exit itself happens in handleMouseUp.
		if(ChessMain.uiinstance.begset){
			if(buttonExitRect.contains(x, y)){
				
				invalidate();
				
			}
		}
		System.out.println("##########onSingleTapUp######end###");	
		return true;
	}
	
	// 将棋子编码转换为pieceBitmaps中的下标
	public int getPieceBitmapIndex(int idx)
	{
		// Codes 32 and up are shifted down by 16, mapped as for 16-31, then moved 7 slots lower.
		// For example, 16 gives 7, and 33 becomes 17, which gives 8 - 7 = 1. Codes come in pairs
		// that share an image, except 16 alone and 27-31, which share one image.
		boolean red = true;
		if(idx >= 16 + 16){
			red = false;
			idx -= 16;
		}
		int c = 0;
		switch(idx){
		case 16: c = 7; break;
		case 17: case 18: c = 8; break;
		case 19: case 20: c = 9; break;
		case 21: case 22: c = 10; break;
		case 23: case 24: c = 11; break;
		case 25: case 26: c = 12; break;
		case 27: case 28: case 29: case 30: case 31: c = 13; break;
		}
		if(!red) c -= 7;
		return c;
	}


	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// handleMouseUp runs before the detector on a release, so its changes are in place when
		// the detector calls onSingleTapUp. The detector's answer is what is returned.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			handleMouseUp(event);
		}
		return gestureDetector.onTouchEvent(event);
	}
	
	@Override
	public void run()	
	{
	
		
			// Runs on the thread started by startComputerThread, works out the computer's reply
			// and posts the result code to uiHandler. Mode 1 asks the engine. Mode 2 follows the
			// puzzle script while the user keeps to it, and any other mode posts 0. When m_State
			// is 2, nothing is posted.
			int result = 0;
			if(ChessMain.uiinstance.m_State != 2){
				
			
					if(ChessMain.Mode ==1){
						result = ChessMain.uiinstance.ComputerThink(ChessMain.uiinstance.m_State);
					}
					Log.i("MainView", "ComputerThink:" + result);
				
					if(ChessMain.Mode ==2){
						// stepindex is 1-based after this increment, so entry stepindex-1 of
						// redSteps and blackSteps belongs to this move.
						ChessMain.uiinstance.stepindex++;
		                char[] step = new char[4];
						ChessMain.uiinstance.ReadSteps(stepBuffer);
						// trim also removes trailing NUL bytes, because String.trim strips every
						// char up to U+0020. new String decodes with the platform default charset.
						stepText = new String(stepBuffer).trim();
						if(ChessMain.uiinstance.redSteps.size()>=ChessMain.uiinstance.stepindex){
							String stepText2 = ChessMain.uiinstance.redSteps.get(ChessMain.uiinstance.stepindex-1).trim();
							// While the user matches the script and issame is still true, the
							// reply is the scripted black move. If blackSteps has no entry for
							// this step, result stays 0.
							if(stepText.equals(stepText2)){
								
								if(ChessMain.uiinstance.issame){
									if(ChessMain.uiinstance.blackSteps.size()>= ChessMain.uiinstance.stepindex){
										stepText2 = ChessMain.uiinstance.blackSteps.get(ChessMain.uiinstance.stepindex-1).trim();
										for(int i = 0; i < 4; ++i){
											step[i] = stepText2.charAt(i);
											
										}
										
										// 将走法文字转换为16x16棋盘中的坐标
										short nFrom = (short)(step[0] - 'a' + 3 + 16 * ('9' - step[1] + 3));
										short nTo = (short)(step[2] - 'a' + 3 + 16 * ('9' - step[3] + 3));
										result = ChessMain.uiinstance.ComputerMove(nFrom, nTo);
									}
									
								}else{
								result = ChessMain.uiinstance.ComputerThink(ChessMain.uiinstance.m_State);
								}
							}else{
							// Leaving the script clears issame, and the engine plays from then on.
							// dealResult sets issame back to true when the game ends.
							ChessMain.uiinstance.issame = false;
							result = ChessMain.uiinstance.ComputerThink(ChessMain.uiinstance.m_State);
							}
							
						}else if(ChessMain.uiinstance.issame&&ChessMain.uiinstance.stepindex>ChessMain.uiinstance.redSteps.size()){//本局已经结束
							result = 11;
						}
						else{
							result = ChessMain.uiinstance.ComputerThink(ChessMain.uiinstance.m_State);
						}
					}
				
				// sendEmptyMessage sends the result as what, which uiHandler passes to dealResult.
				uiHandler.sendEmptyMessage(result);
			
			}
			
		
	}

}
