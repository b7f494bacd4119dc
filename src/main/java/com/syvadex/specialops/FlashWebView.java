/*
 * Runs a full-screen landscape activity that loads a local HTML page into a plugin-enabled
 * WebView, with a loading image beneath it, an ad banner in the bottom sixth, and a drawn button
 * overlay. onCreate measures the screen and calls initializeGame to choose the page and button
 * keycodes. It then stacks the views, scales the button bitmaps and places the buttons according
 * to buttonLayout. Touches on the overlay are mapped to Button objects by pointer index, and each
 * press or release dispatches key events through the activity, while touches above the bar are
 * forwarded to the WebView. The inner classes read and write the outer activity's fields directly.
 */
package com.syvadex.specialops;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.Sollavik.AdController;
import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

public class FlashWebView extends Activity {
	/**
	 * Passed to AdController in initializeGame.
	 */
	public static String sollavikId = "YOUR_SOLLAVIK_ID";
	public String urlToSWF;
	
	public FlashWebView flashWebView;
	public WebView webview;
	public ButtonsView buttonsView;
	public int screenHeight;
	public int screenWidth;
	/**
	 * Design resolution: loadBitmap and Button.setOffset treat sizes and offsets as fractions of
	 * 800x480 and rescale them to the measured screen.
	 */
	public int desiredWidth = 800;
	public int desiredHeight = 480;
	/**
	 * Ten slots, but the touch and draw loops only visit the first numberOfButtons entries, and
	 * initializeGame fills six.
	 */
	public Button[] button = new Button[10];
	/**
	 * Index 0 is the normal full-height image, 1 its half-height copy, 2 the pressed full-height
	 * image and 3 its half-height copy; a button's halfSize (0 or 1) picks between the first two.
	 */
	public Bitmap[] bitmap = new Bitmap[4];
	public int numberOfButtons, buttonLayout;
	public boolean rapidFire;
	public int rapidCount;
	public boolean onTouchMove;
	public int dispatchedTouchCount = 0;
	/**
	 * touchDown and dispatchedUp track the synthetic move/up/down sequence that the web view touch
	 * listener injects, so its own re-entrant calls are recognised.
	 */
	public boolean touchDown = false;
	public boolean dispatchedUp = false;
	/**
	 * Counts moves between rapid-fire re-presses; it resets to 0 after reaching rapidCount.
	 */
	public int moveCount = 0;
	public int leftPointer = -1;
	public int rightPointer = -1;
	public int admobRefresh = 0;

	/**
	 * Index of the pointer currently forwarded to the web view by the overlay, or -1 if none; it
	 * is shifted as lower-indexed pointers come and go.
	 */
	public int webviewPointer = -1;
	public Vibrator vibrator;
	public int vibrateTime;
	public boolean hapticEnabled = false;
	
	// game-specific settings
	public void initializeGame() {
		// Builds the ad controller from the application context and sollavikId and asks it to load
		// its notification.
		AdController myController = new AdController(this.getApplicationContext(), sollavikId);
		myController.loadNotification();
		
		urlToSWF = "file:///android_asset/htmlstuff.html";
		admobRefresh = 60;
		// When the running package name differs from this one, the process ends here, so none of
		// the later setup runs.
		if (!this.getPackageName().equals("com.syvadex.specialops")) {
			urlToSWF = null;
			System.exit(0);
		}
		// Layout 6 makes onCreate show three buttons: buttons 0 and 1 at the left, and button 2
		// moved to the right end.
		buttonLayout = 6;
		button[0] = new Button(KeyEvent.KEYCODE_1, "1");
		button[1] = new Button(KeyEvent.KEYCODE_2, "2");
		button[2] = new Button(KeyEvent.KEYCODE_3, "3");
		button[3] = new Button(KeyEvent.KEYCODE_A, "A");
		button[4] = new Button(KeyEvent.KEYCODE_A, "A");
		button[5] = new Button(KeyEvent.KEYCODE_A, "A");
		// Runs after onCreate has measured the screen, so setOffset scales by real dimensions;
		// zero offsets stay zero at any size.
		button[0].setOffset(0, 0);
		button[1].setOffset(0, 0);
		button[2].setOffset(0, 0);
		button[3].setOffset(0, 0);
		button[4].setOffset(0, 0);
		button[5].setOffset(0, 0);
		// A secondary of 0 means setPressed sends only the primary keycode.
		button[0].setSecondary(0);
		button[1].setSecondary(0);
		button[2].setSecondary(0);
		button[3].setSecondary(0);
		button[4].setSecondary(0);
		button[5].setSecondary(0);
		rapidFire = false;
		rapidCount = 5;
		onTouchMove = true;
		hapticEnabled = false;
		vibrateTime = 25;
		// Touch-move emulation and rapid fire are exclusive: with onTouchMove true, rapid fire is
		// always off.
		if (onTouchMove) rapidFire = false;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Requesting the no-title feature must happen before setContentView below, or the
		// framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		AppLovinSdk.getInstance(this); // initialize api
		
		// Kept so anonymous listeners and inner classes can use the activity as a dialog context
		// and as the key-event target.
		flashWebView = this;
		
		// Tests for the plugin library at a fixed path; if it is absent, a non-cancelable dialog
		// offers the store page. show() does not block, so view setup continues behind it.
		File flashPlugin = new File("/data/data/com.adobe.flashplayer/lib/libflashplayer.so");
		if((flashPlugin.exists() == false))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Adobe Flash 10.1 Plugin Not Found! Hit OK to attempt to download it from the Market.");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					// open the Flash player page in the Market
					String url = "market://details?id=com.adobe.flashplayer";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
			        finish();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.setCancelable(false);
			dialog.show();
		}
		
		// Sensor landscape exists only from Gingerbread on, so older devices get fixed landscape.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// Swaps the values so width is the longer side and all later layout math assumes
		// landscape, even if the display still reports portrait.
		if (screenWidth < screenHeight)
		{
			screenHeight = display.getWidth();
			screenWidth = display.getHeight();
		}
		this.vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		
		initializeGame(); // set flash stuff
		
		AppLovinAdView ad = new AppLovinAdView(AppLovinAdSize.BANNER, this);
		ad.loadNextAd();
		
		LinearLayout mLinearLayout = new LinearLayout(this);
		mLinearLayout.addView(ad);

		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		int adOffset = 0;
		
		// Left padding is (screenWidth minus 9/800 of it)/5 plus a tweak, and the top padding
		// drops the banner into the bottom sixth. For 854x480 this gives (int)(844.39/5)+15=183
		// left, 844/5+27=195 right, and 480/6*5+6=406 top.
		if(screenWidth == 854){
			ad.setPadding((int)((screenWidth-(((float)9/(float)desiredWidth)*screenWidth))/5)+15+adOffset,screenHeight/6*5+6,((int)(screenWidth-(((float)9/(float)desiredWidth)*screenWidth))/5)+15+adOffset+12,0);
		}
		else{
			// For 800x480: 800-9=791, so left is 158-3=155, right is 158+9=167, and top is 406.
			ad.setPadding((int)((screenWidth-(((float)9/(float)desiredWidth)*screenWidth))/5)-3+adOffset,screenHeight/6*5+6,((int)(screenWidth-(((float)9/(float)desiredWidth)*screenWidth))/5)-3+adOffset+12,0);
		}
		
		// The banner layout becomes the base content. Each later addContentView stacks a view on
		// top in this order: loading image, web view, button overlay. The topmost views are
		// offered touches first.
		setContentView(mLinearLayout, mLayoutParams);
		
		webview = new WebView(this);
		webview.setBackgroundColor(Color.BLACK);
		WebSettings settings = webview.getSettings();
		// The local asset page needs JavaScript, plugins and file access to run its embedded
		// content.
		settings.setJavaScriptEnabled(true);
		settings.setPluginsEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		webview.setSoundEffectsEnabled(false);
		webview.loadUrl(this.urlToSWF);
		webview.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent ev) 
			{
				// Only the key-down edge opens the quit dialog, so one press gives one dialog;
				// returning false leaves the key unconsumed.
				if (keyCode == KeyEvent.KEYCODE_BACK && ev.getAction() == KeyEvent.ACTION_DOWN)
				{
					AlertDialog.Builder alertbox = new AlertDialog.Builder(flashWebView);
					alertbox.setCancelable(true);
					alertbox.setTitle("Quit Game");
					alertbox.setMessage("Are you sure you want to quit?");
					alertbox.setInverseBackgroundForced(true);

					alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { 
							// Quitting destroys the web view, finishes the activity and then ends
							// the whole process.
							webview.destroy();
							webview = null;
							finish();
							System.exit(0);
						}
					});
					alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alert = alertbox.create();
					alert.show(); 
				}
				return false;
			}
		});
		
		// Both views cover the top five sixths of the screen, e.g. 480/6*5=400 pixels, leaving the
		// bottom sixth for the banner and buttons.
		addContentView(new LoadingFlashGame(this), new LinearLayout.LayoutParams(screenWidth, (screenHeight/6)*5));						
		addContentView(webview, new LinearLayout.LayoutParams(screenWidth, (screenHeight/6)*5));

		webview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				final int action = ev.getAction();
				switch (action & MotionEvent.ACTION_MASK)
				{
					case MotionEvent.ACTION_DOWN:
					{
						// A first finger in the top area is replayed as move, up, then down. Each
						// dispatch re-enters this listener: the move does nothing here,
						// dispatchedUp makes the synthetic up clear only itself, and the down is
						// skipped because touchDown is already true. The real up later clears
						// touchDown.
						if (!touchDown)
						{
							touchDown = true;
							if (onTouchMove)
							{
								if (ev.getY() < (screenHeight/6)*5)
								{
									ev.setAction(MotionEvent.ACTION_MOVE);
									v.dispatchTouchEvent(ev);
									
									ev.setAction(MotionEvent.ACTION_UP);
									dispatchedUp = true;
									v.dispatchTouchEvent(ev);
									
									ev.setAction(MotionEvent.ACTION_DOWN);
									v.dispatchTouchEvent(ev);
								}
							}
						}
					break;
					}
					case MotionEvent.ACTION_MOVE:
					{
						// With rapidFire, e.g. rapidCount 5, five moves only count, and the sixth
						// re-sends up then down and resets the counter.
						if (rapidFire)
						{
							if (ev.getY() < (screenHeight/6)*5)
							{
								if (moveCount < rapidCount)
								{
									moveCount++;
								}
								else
								{
									ev.setAction(MotionEvent.ACTION_UP);
									v.dispatchTouchEvent(ev);
									ev.setAction(MotionEvent.ACTION_DOWN);
									v.dispatchTouchEvent(ev);
									
									moveCount = 0;
								}
							}
						}
					break;
					}
					case MotionEvent.ACTION_UP:
					{
						if (dispatchedUp)
						{
							dispatchedUp = false;
						}
						else
						{
							touchDown = false;
						}
					break;
					}
				}
				// Returns false so the web view still processes every event itself.
				return false;
			} 
		});
		
		// From here on, screenWidth excludes a 9/800 margin, e.g. 854 becomes (int)844.39=844.
		// loadBitmap, button placement, ButtonsView text sizing and the loading image centring all
		// use this reduced width, while earlier offsets used the full width.
		screenWidth = (int) (screenWidth-(((float)9/(float)desiredWidth)*screenWidth));
		bitmap[0] = loadBitmap(R.drawable.button);
		// Each bitmap is scaled to screen, then narrowed to 6/7 of its width and given a sixth of
		// the screen height. For example, a 140-wide image becomes 120 wide and, at 480 high, 80
		// tall; the half copy below is 40 tall.
		bitmap[0] = Bitmap.createScaledBitmap(bitmap[0], (bitmap[0].getWidth()/7)*6, screenHeight/6, true);
		bitmap[1] = Bitmap.createScaledBitmap(bitmap[0], (bitmap[0].getWidth()), (bitmap[0].getHeight()/2), true); 
		bitmap[2] = loadBitmap(R.drawable.buttonpressed);
		bitmap[2] = Bitmap.createScaledBitmap(bitmap[2], (bitmap[2].getWidth()/7)*6, screenHeight/6, true);
		bitmap[3] = Bitmap.createScaledBitmap(bitmap[2], (bitmap[2].getWidth()), (bitmap[2].getHeight()/2), true); 
		
		// Buttons sit on the bottom row at y = screenHeight minus a full button height (400 on a
		// 480 screen): 0 at the left, 1 beside it, and 2 and 3 at the right end.
		button[0].setCoords(0, screenHeight-bitmap[0].getHeight());
		button[1].setCoords(bitmap[0].getWidth(), screenHeight-bitmap[0].getHeight());
		button[2].setCoords((screenWidth-(bitmap[0].getWidth()*2)), screenHeight-bitmap[0].getHeight());
		button[3].setCoords((screenWidth-bitmap[0].getWidth()), screenHeight-bitmap[0].getHeight());
		
		// Layouts 3 and 4 split a right-hand slot into half-height buttons, with the lower half
		// placed at screenHeight minus half a button height. Layout 0 adds no overlay, and an
		// unlisted layout leaves numberOfButtons at 0 but still adds one.
		if (buttonLayout == 1)
		{
			numberOfButtons = 1;
		}
		else if (buttonLayout == 2)
		{
			numberOfButtons = 4;
		}
		else if (buttonLayout == 3)
		{
			button[3].setHalfSized(1);
			button[4].setCoords((screenWidth-bitmap[0].getWidth()), screenHeight-(bitmap[0].getHeight()/2));
			button[4].setHalfSized(1);
			numberOfButtons = 5;
		} 
		else if (buttonLayout == 4)
		{
			button[2].setHalfSized(1);
			button[3].setHalfSized(1);
			button[4].setCoords((screenWidth-(bitmap[0].getWidth()*2)), screenHeight-(bitmap[0].getHeight()/2));
			button[4].setHalfSized(1);
			button[5].setCoords((screenWidth-bitmap[0].getWidth()), screenHeight-(bitmap[0].getHeight()/2));
			button[5].setHalfSized(1);
			numberOfButtons = 6;
		}
		else if (buttonLayout == 5)
		{
			button[1].setCoords((screenWidth-bitmap[0].getWidth()), screenHeight-bitmap[0].getHeight());
			numberOfButtons = 2;
		}
		else if (buttonLayout == 6)
		{
			button[2].setCoords((screenWidth-bitmap[0].getWidth()), screenHeight-bitmap[0].getHeight());
			numberOfButtons = 3;
		}
		
		if (buttonLayout != 0)
		{
			// buttonsView must exist before any Button.setPressed call, which invalidates it.
			buttonsView = new ButtonsView(this);
			addContentView(buttonsView, mLayoutParams);
			buttonsView.setOnTouchListener(new View.OnTouchListener()
			{
	
				@Override
				public boolean onTouch(View view, MotionEvent ev) 
				{
					boolean ret = false;
					int z = 0;
					// this will handle each pointer motion (up/down) instead of continous (move)
					final int action = ev.getAction();
					switch (action & MotionEvent.ACTION_MASK)
					{
						// Hit tests use strict bounds on the full or half bitmap of each button,
						// so edge pixels miss. If no button is hit, ret stays false and the frame
						// offers the gesture to the web view beneath.
						case MotionEvent.ACTION_DOWN: // First finger down only.
						{
							final float x = ev.getX();
							final float y = ev.getY();
							for (z = 0; z < numberOfButtons; z++)
							{
								if (x > button[z].getX() && x < (button[z].getX()+bitmap[button[z].getHalfSized()].getWidth()) && y > button[z].getY() && y < (button[z].getY()+bitmap[button[z].getHalfSized()].getHeight()) && !button[z].getPressed())
								{
									button[z].setPressed(true);
									button[z].setPointer(0);
									ret = true;
								}
							}
							break;
						}
						case MotionEvent.ACTION_UP: // Final finger up only.
						{
							// The last finger lifting releases every pressed button, each sending
							// its key-up.
							for (z = 0; z < numberOfButtons; z++)
							{
								if (button[z].getPressed())
								{
									button[z].setPressed(false);
									button[z].setPointer(-1);
									ret = true;
								}
							}
							break;
						}
						case MotionEvent.ACTION_POINTER_DOWN: // non-first pointer down only.
						{
							// Extracts the index of the pointer that changed from the action's
							// pointer bits.
							final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
							Log.d("debug", "ACTION_POINTER_DOWN in key area???");
							final float x = ev.getX(pointerIndex);
							final float y = ev.getY(pointerIndex);
							// a pointer inserted before others shifts their indices up
							if (pointerIndex < ev.getPointerCount()-1)
							{
								for (z = 0; z < numberOfButtons; z++)
								{
									if (button[z].getPointer() != -1)
									{
										button[z].setPointer(button[z].getPointer()+1);
									}
								}
								if (webviewPointer != -1) webviewPointer++;
							}
							// A new pointer can press any unpressed button it lands on, and
							// records its index for later moves and releases.
							for (z = 0; z < numberOfButtons; z++)
							{
								if (x > button[z].getX() && x < (button[z].getX() + bitmap[button[z].getHalfSized()].getWidth()) && y > button[z].getY() && y < (button[z].getY() + bitmap[button[z].getHalfSized()].getHeight()) && !button[z].getPressed())
								{
									button[z].setPressed(true);
									button[z].setPointer(pointerIndex);
									ret = true;
								}
							}
							// touches above the button bar go to the web view
							if (y < (screenHeight/6)*5)
							{
								// Rewrites the event in place as a first-finger down at this
								// pointer's position, so the web view sees a single-touch start.
								ev.setAction(MotionEvent.ACTION_DOWN);
								ev.setLocation(ev.getX(pointerIndex), ev.getY(pointerIndex));
								webview.dispatchTouchEvent(ev);
								webviewPointer = pointerIndex;
								ret = true;
							}
							break;
						}
						case MotionEvent.ACTION_POINTER_UP: // non-final pointer up only.
						{
							final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
							// If the lifted pointer is the one forwarded to the web view, the web
							// view is sent a matching single-touch up and the forwarding stops.
							if (webviewPointer == pointerIndex)
							{
								Log.d("debug", "wut pointer_up");
								ev.setAction(MotionEvent.ACTION_UP);
								ev.setLocation(ev.getX(pointerIndex), ev.getY(pointerIndex));
								webview.dispatchTouchEvent(ev);
								webviewPointer = -1;
								ret = true;
							}
							
							for (z = 0; z < numberOfButtons; z++)
							{
								// Releases only the buttons held by the lifted pointer, sending
								// their key-ups.
								if (button[z].getPointer() == pointerIndex && button[z].getPressed())
								{
									button[z].setPressed(false);
									button[z].setPointer(-1);
									ret = true;
								}
							}
							// a pointer removed before others shifts their indices down
							if (pointerIndex < ev.getPointerCount()-1)
							{
								for (z = 0; z < numberOfButtons; z++)
								{
									if (button[z].getPointer() != -1)
									{
										button[z].setPointer(button[z].getPointer()-1);
									}
								}
								if (webviewPointer != -1) webviewPointer--;
							}
							break;
						}
						
						case MotionEvent.ACTION_MOVE:
						{
							for (z = 0; z < numberOfButtons; z++)
							{
								// Sliding a held pointer onto another unpressed button moves the
								// press: the old button sends key-up, the new one key-down, and
								// the pointer index carries over.
								if (button[z].getPointer() != -1) // if pointer is active
								{
									final int thePointer = button[z].getPointer();
									final float x = ev.getX(button[z].getPointer());
									final float y = ev.getY(button[z].getPointer());
									for (int other = 0; other < numberOfButtons; other++)
									{
										// at this point we've found an active pointer and where it is on the screen, now we need to find that button
										if (x > button[other].getX() && x < (button[other].getX()+bitmap[button[other].getHalfSized()].getWidth()) && y > button[other].getY() && y < (button[other].getY()+bitmap[button[other].getHalfSized()].getHeight()) && !button[other].getPressed())
										{
											button[z].setPressed(false);
											button[z].setPointer(-1);
											button[other].setPressed(true);
											button[other].setPointer(thePointer);
										}
									}
								}
							}
							// The forwarded pointer's move is relocated to that pointer's
							// coordinates before reaching the web view.
							if (webviewPointer != -1)
							{
								ev.setLocation(ev.getX(webviewPointer), ev.getY(webviewPointer));
								webview.dispatchTouchEvent(ev);
							}
							// Moves are always consumed, so the overlay keeps receiving the
							// gesture.
							ret = true;
							break;
						}
						default:
							ret = true;
							break;
					}
					return ret;
				} 
			});
		}
	}
	
	public class ButtonsView extends View
	{
		public Paint paint = new Paint();
		public Paint paint2;
		public ButtonsView(Context context)
		{
			super(context);
			paint.setAlpha(255);
			paint.setColor(Color.BLACK);
			paint.setTextSize(42);
			paint2 = new Paint();
			paint2.setAlpha(255);
			paint2.setColor(Color.BLACK);
			paint2.setTextSize(30);
			// The test uses the reduced width, e.g. 800 becomes 791 and keeps the large text,
			// while narrower screens get 18 and 12.
			if (screenWidth < 750)
			{
				paint.setTextSize(18);
				paint2.setTextSize(12);
			}
		}
		
		@Override
		protected void onDraw(Canvas canvas) 
		{
			for (int z = 0; z < numberOfButtons; z++)
			{
				// A pressed button adds an offset to the bitmap index so a pressed image is drawn.
				int offset = 0;
				if (button[z].getPressed())
				{
					offset = 2-button[z].getHalfSized();
				}
				canvas.drawBitmap(bitmap[button[z].getHalfSized()+offset], button[z].getX(), button[z].getY(), null);
				
				// Full-height labels are placed at 4/13 of the button width on widths over 854,
				// otherwise at 1/3 plus 4 pixels lower. Half-height labels use 3/8 of the width
				// and 4/5 of the half height.
				if (button[z].getHalfSized()==0)
				{
					if(screenWidth > 854){					
						canvas.drawText(button[z].buttonText, button[z].getX()+(((bitmap[0].getWidth()/13)*4)+button[z].getOffsetX()), button[z].getY()+(((bitmap[0].getHeight()/3)*2))+button[z].getOffsetY(), paint);
					}else{
						canvas.drawText(button[z].buttonText, button[z].getX()+((bitmap[0].getWidth()/3)+button[z].getOffsetX()), button[z].getY()+(((bitmap[0].getHeight()/3)*2)+4)+button[z].getOffsetY(), paint);
					}
				}
				else
				{
					canvas.drawText(button[z].buttonText, button[z].getX()+(((bitmap[0].getWidth()*3)/8)+button[z].getOffsetX()), button[z].getY()+((((float)bitmap[1].getHeight()/(float)5)*(float)4)+button[z].getOffsetY()), paint2);
				}
			}
		}
	
	}
	
	public class LoadingFlashGame extends View {
		
		/**
		 * Loaded when the view is built in onCreate, before screenWidth is reduced; onDraw centres
		 * it using the dimensions current at draw time.
		 */
		Bitmap loadingFlashGame = loadBitmap(R.drawable.loadingflashgame);	
		
		public LoadingFlashGame(Context context){
			super(context);
		}
		
		@Override
		protected void onDraw(Canvas canvas){
			canvas.drawBitmap(loadingFlashGame,
					(screenWidth / 2 ) - (loadingFlashGame.getWidth() / 2),
					(screenHeight / 2) - ((loadingFlashGame.getHeight()) / 2), null);
		}
	}

	
	/**
	 * One on-screen key: its position, label, keycodes, halfSize, and the index of the pointer
	 * holding it (-1 when free).
	 */
	public class Button
	{
		public int x;
		public int y;
		public boolean isPressed = false;
		public int offsetX;
		public int offsetY;
		public int pointer = -1;
		public int secondaryControl;
		public int keycode;
		public String buttonText;
		public int halfSize;
		public Button(int newKeycode, String newText)
		{
			keycode = newKeycode;
			buttonText = newText;
		}
		public void setPointer(int newPointer)
		{ this.pointer = newPointer; }
		public void setSecondary(int secondary)
		{ secondaryControl = secondary; }
		/**
		 * Every call sends events, so callers check getPressed first to avoid duplicate key-downs
		 * or key-ups. A press vibrates only when hapticEnabled is set. Both branches invalidate
		 * only the button's rectangle, sized by its bitmap.
		 */
		public void setPressed(boolean pressed)
		{
			this.isPressed = pressed;
			if (pressed)
			{
				if (hapticEnabled) vibrator.vibrate(vibrateTime);
				flashWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, this.keycode));
				if (secondaryControl != 0)
					flashWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, this.secondaryControl));
				buttonsView.invalidate(this.x, this.y, this.x+bitmap[halfSize].getWidth(), this.y+bitmap[halfSize].getHeight());
			}
			else
			{
				flashWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, this.keycode));
				if (secondaryControl != 0)
					flashWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, this.secondaryControl));
				buttonsView.invalidate(this.x, this.y, this.x+bitmap[halfSize].getWidth(), this.y+bitmap[halfSize].getHeight());
			}
		}
		public void setX(int x)
		{ this.x = x; }
		public void setY(int y)
		{ this.y = y; }
		public void setCoords(int x, int y)
		{ this.x = x; this.y = y; }
		public void setOffset(int x, int y)
		{ this.offsetX = (int) ((float)x/(float)desiredWidth*(float)screenWidth); this.offsetY = (int) ((float)y/(float)desiredHeight*(float)screenHeight); }
		/**
		 * Used directly as an index into bitmap, so only 0 or 1 is valid.
		 */
		public void setHalfSized(int newHalfSize)
		{ this.halfSize = newHalfSize; }
		public int getX()
		{ return x; }
		public int getY()
		{ return y; }
		public int getHalfSized()
		{ return halfSize; }
		public int getOffsetX()
		{ return offsetX; }
		public int getOffsetY()
		{ return offsetY; }
		public boolean getPressed()
		{ return this.isPressed; }
		public int getPointer()
		{ return this.pointer; }
	}
	
	public Bitmap loadBitmap(int id)
	{
		// scale the resource from the design size to the screen size
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
		
		// For example, a 200x100 image on a 1280x720 screen gets ratios of 0.25 and about 0.208,
		// giving 320x150; the int casts truncate fractions.
		float widthDivider = (float)bitmap.getWidth()/(float)desiredWidth;
		float heightDivider = (float)bitmap.getHeight()/(float)desiredHeight;
		float newWidth = screenWidth*widthDivider;
		float newHeight = screenHeight*heightDivider;
		return Bitmap.createScaledBitmap(bitmap, (int)newWidth, (int)newHeight, true);
	}
	
	@Override
	public void onPause()
	{
		Log.d("FlashWebView", "onPause called");
		super.onPause();
		{
			try {
				// Calls WebView.onPause through reflection, so the name is resolved at runtime; if
				// the method is absent, NoSuchMethodException is caught and printed instead of
				// crashing.
				Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webview, (Object[]) null);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onResume()
	{
		Log.d("FlashWebView", "onResume called");
		super.onResume();
		{
			try {
				// Mirrors onPause, resuming the web view through the same reflective lookup.
				Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webview, (Object[]) null);

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
        super.onCreateOptionsMenu(menu);
        menu.add(0,0,0, "Toggle Keyboard");
        // The haptic toggle is offered only when a button overlay exists, since only buttons
        // vibrate.
        if (buttonLayout != 0)
        	menu.add(0,1,0, "Toggle Haptic");
        menu.add(0,2,0, "Quit Game");
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret = true;
		switch (item.getItemId()) {
		case(0): {
			InputMethodManager mgr = (InputMethodManager)flashWebView.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Toggles the soft keyboard; key input from it goes to the focused view.
			mgr.toggleSoftInput(0,0);
			break;
		}
		case(1): {
			// setPressed reads this flag on each press, so the change applies at the next press.
			if (hapticEnabled)
				hapticEnabled = false;
			else
				hapticEnabled = true;
			break;
		}
		case(2): {
			// Same shutdown as the quit dialog: destroy the web view, finish, and end the process.
			webview.destroy();
			webview = null;
			finish();
			System.exit(0);
			break;
		}
		default:
			ret = false;
		}
		return ret;
	}

}
