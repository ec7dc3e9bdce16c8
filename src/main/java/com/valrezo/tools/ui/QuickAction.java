/*
 * Builds and shows a popup list of titled actions with optional icons. The constructor inflates a
 * FixedRelativeLayout root holding a menu layout with a ListView and a header. It binds a
 * QuickActionAdapter to the items list that addItem appends to. show needs at least one item and
 * reinstalls the key and touch dismiss listeners. It then either centres the popup in the activity
 * window or measures the root and places it next to the anchor. Picking a row reports the item and
 * dismisses; Back, a press on the root and a touch outside also dismiss.
 */
package com.valrezo.tools.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrezo.tools.ResourceIdsOne;
import com.valrezo.tools.ResourceIdsTwo;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup window, shows action list as icon and text. Will automatically
 * position itself to match the location of the given anchor view rect, and
 * can be animated.
 */
public class QuickAction
{

	private FixedRelativeLayout root;
	private WindowManager windowManager;
	/**
	 * When non-null, builds the menu and row views and looks up their children in place of the
	 * built-in layouts.
	 */
	ViewFactory viewFactory;
	private int itemWidth;

	LayoutInflater inflater;
	Context context;

	PopupWindow popup;
	Typeface typeface;
	private ListView listView;
	private TextView headerTitle;
	List items;

	ItemSelectListener listener;

	/** The adapter used to create and recycle action item views */
	private QuickActionAdapter adapter;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            interface to global information about an application
	 *            environment.
	 */
	public QuickAction(Context context, int dpWidth)
	{
		this.init(context, null, dpWidth);
	}

	private void init(Context context, ViewFactory viewFactory, int dpWidth)
	{
		this.context = context;
		this.viewFactory = viewFactory;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics metric = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metric);
		// Converts dp to pixels with scaledDensity and truncates: 200 dp at 2.0 gives 400 px, used
		// as the popup width and the measure limit in show.
		itemWidth = (int) (dpWidth * metric.scaledDensity);

		items = new ArrayList();

		popup = new PopupWindow(context);
		popup.setBackgroundDrawable(null);
		// Handles ACTION_OUTSIDE touches, which reach the popup because preparePopup makes it
		// outside-touchable.
		popup.setTouchInterceptor(new QuickActionDismissListener(this));

		root = (FixedRelativeLayout) inflater.inflate(ResourceIdsTwo.layoutIdTwo, null);

		View tempView = null;
		if (this.viewFactory != null)
		{
			tempView = this.viewFactory.createView(context, inflater,
					"quickaction_menu", ResourceIdsTwo.layoutIdThree);
		}
		else
		{
			tempView = inflater.inflate(ResourceIdsTwo.layoutIdThree, null);
		}

		root.addView(tempView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		setupViews();
	}

	/**
	 * Set up all views, including list view that will contains the list of
	 * actions and pop up item.
	 */
	private void setupViews()
	{
		if (this.viewFactory != null)
		{
			listView = (ListView) this.viewFactory.inflateView(context, root,
					"items", ResourceIdsOne.resourceIdThree);

			headerTitle = (TextView) this.viewFactory.inflateView(context,
					root, "header_title", ResourceIdsOne.resourceIdOne);

		}

		// The fallback runs when there is no factory or the factory returned no list; headerTitle
		// is looked up together with it.
		if (listView == null)
		{
			listView = (ListView) root.findViewById(ResourceIdsOne.resourceIdThree);
			headerTitle = (TextView) root.findViewById(ResourceIdsOne.resourceIdOne);
		}
		popup.setContentView(root);

		// The adapter is built over the same items list, so the rows show whatever addItem
		// appended.
		adapter = new QuickActionAdapter(this, context, items);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new QuickActionItemClickListener(this));

	}

	public QuickActionItem addItem(int id, String title)
	{
		QuickActionItem item = new QuickActionItem();

		item.setId(id);
		item.setTitle(title);

		items.add(item);

		return item;
	}

	/**
	 * Show popup window. Popup is automatically positioned, on top or bottom of
	 * anchor view.
	 * 
	 */
	public void show(View anchor)
	{
		// Fails before any listener or window state changes when no item was added.
		if (items.size() == 0)
			throw new IllegalStateException(
					"PopupMenu#add was not called with a menu item to display.");
		preparePopup();

		if (anchor == null)
		{
			// With no anchor, the context must be an Activity; the popup is centred on its decor
			// view.
			View parent = ((Activity) context).getWindow().getDecorView();
			popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
		else
		{
			final int screenWidth = windowManager.getDefaultDisplay().getWidth();
			final int screenHeight = windowManager.getDefaultDisplay().getHeight();

			final int pos[] = new int[2];
			anchor.getLocationOnScreen(pos);

			final Rect anchorRect = new Rect(pos[0], pos[1], pos[0] + anchor.getWidth(), pos[1] + anchor.getHeight());

			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			root.setLayoutParams(params);

			// Measures with the width capped at itemWidth and the height at the screen height to
			// learn the popup's real size before placing it.
			final int widthSpec = View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.AT_MOST);
			final int heightSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);
			root.measure(widthSpec, heightSpec);

			int rootHeight = root.getMeasuredHeight();

			int rootWidth = root.getMeasuredWidth();
			
			// Centres the popup over the anchor, then clamps it to the screen: with a 1080 screen
			// and a 400 popup, an anchor centre of 100 gives -100, clamped to 0, and a centre of
			// 1000 gives 800, clamped to 680.
			int xPos = Math.max(anchorRect.centerX() - (rootWidth / 2), 0);
			xPos = Math.min(screenWidth - rootWidth, xPos);

			int yPos = anchorRect.top - rootHeight;

			// display on bottom
			if (anchorRect.top < screenHeight / 2)
			{
				// An anchor in the upper half of the screen gets the popup just below it instead
				// of above; for example, top 300 on a 1920-high screen.
				yPos = anchorRect.bottom;
			}

			popup.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
		}
	}

	private void preparePopup()
	{
		// Runs on every show and replaces the key and touch listeners with new ones bound to this
		// popup.
		setupListeners();

		popup.setWidth(itemWidth);
		popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popup.setTouchable(true);
		// The popup is focusable so that key events such as Back are dispatched into the root,
		// where KeyDismissListener sees them.
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(android.R.style.Animation_Dialog);
	}

	protected void setupListeners()
	{
		if (root != null)
		{
			// setup the keylistener if possible
			if (root instanceof FixedRelativeLayout)
			{
				((FixedRelativeLayout) root).setDispatchKeyListener(new KeyDismissListener(this));
			}

			// setup root touch listener
			root.setOnTouchListener(new OutsideTouchListener(this));
		}
	}

	public void dismiss()
	{
		// Does nothing when the popup is already hidden, so the several dismiss paths can all call
		// it; an IllegalStateException from the window is caught and ignored.
		if (popup != null && popup.isShowing())
		{
			try
			{
				popup.dismiss();
			}
			catch (IllegalStateException e)
			{
			}
		}
	}

	public void setOnItemSelectListener(ItemSelectListener onItemSelectListener)
	{
		// The listener receives the clicked item before the popup is dismissed; it may be null.
		this.listener = onItemSelectListener;
	}
}
