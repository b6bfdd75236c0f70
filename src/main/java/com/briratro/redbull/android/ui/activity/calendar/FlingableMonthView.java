package com.briratro.redbull.android.ui.activity.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Month grid of six week rows. Each day cell shows its number and, when enabled, badges with the
 * count of the entries on that day (all-day entries on top, the others below). A horizontal fling
 * shows the next or previous month; a vertical drag or fling moves the grid and, past half its
 * height, changes the month. A tap selects a day and opens it; a long press shows the context menu
 * for the pressed day.
 */
public class FlingableMonthView extends View
{

	private static final int COLUMNS = 7;
	private static final int ROWS = 6;
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * What the view shows besides the day numbers.
	 */
	public static final class DisplayOptions
	{
		public boolean showEventCount = true;
	}

	public final DisplayOptions displayOptions = new DisplayOptions();

	// touch state, shared with MonthGestureListener and the painters
	boolean pressed;
	long pressTime;
	Date pressedDate;
	final FlingTracker scrollState = new FlingTracker( 0 );
	final int touchSlop;
	float scrollOffset;

	OnDateChangedListener dateListener;
	OnCalendarChangedListener calendarListener;
	private OnDateChangedListener openListener;
	private OnDateChangedListener focusListener;
	private OnDateChangedListener resetListener;

	/**
	 * First day of the month shown.
	 */
	final Calendar currentMonth = Calendar.getInstance();
	private Date selectedDate;
	private List entries = new ArrayList();

	private final GestureDetector gestureDetector;
	private final MonthDrawContext drawContext;
	private final CellPainter[] painters;
	private final DayInfo dayInfo = new DayInfo();
	private final RectF cellRect = new RectF();
	private long lastFrameTime;

	public FlingableMonthView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		scrollState.velocity = 0f;
		touchSlop = ViewConfiguration.get( context ).getScaledTouchSlop();
		toFirstOfMonth( currentMonth );
		gestureDetector = new GestureDetector( context, new MonthGestureListener( this ) );
		drawContext = new MonthDrawContext( this );
		painters = new CellPainter[] { new RowBackgroundPainter( drawContext ), new DayLabelPainter( drawContext ) };
		setBackgroundColor( Color.BLACK );
		setLongClickable( true );
	}

	// ================================================================================
	// Listeners
	// ================================================================================

	/**
	 * Told the month shown whenever it changes.
	 */
	public final void setCalendarDateChangeListener( OnCalendarChangedListener listener )
	{
		calendarListener = listener;
	}

	/**
	 * Told the selected date whenever it changes.
	 */
	public final void setDateSelectListener( OnDateChangedListener listener )
	{
		dateListener = listener;
	}

	/**
	 * Told a date that gets the focus without being selected.
	 */
	public final void setNoOpDateSelectListener( OnDateChangedListener listener )
	{
		focusListener = listener;
	}

	/**
	 * Told a date set from outside (setSelectedDate).
	 */
	public final void setResetCalendarDateListener( OnDateChangedListener listener )
	{
		resetListener = listener;
	}

	/**
	 * Told a date the user opens (tap, D-pad centre).
	 */
	public final void setDateSelectOpenListListener( OnDateChangedListener listener )
	{
		openListener = listener;
	}

	// ================================================================================
	// Entries and dates
	// ================================================================================

	/**
	 * The CalendarEntry list whose counts the badges show.
	 */
	public final void setEntries( List entries )
	{
		this.entries = entries;
		invalidate();
	}

	public final Date getSelectedDate()
	{
		return selectedDate;
	}

	/**
	 * Selects the date and shows its month.
	 */
	public final void setSelectedDate( Date date )
	{
		selectedDate = date;
		showMonthOf( date );
		if ( dateListener != null )
		{
			dateListener.onDateChanged( date );
		}
		if ( resetListener != null )
		{
			resetListener.onDateChanged( date );
		}
		invalidate();
	}

	/**
	 * A copy of the first day of the month shown.
	 */
	public final Calendar getDisplayedCalendar()
	{
		return (Calendar) currentMonth.clone();
	}

	/**
	 * Shows the month of the date without selecting it.
	 */
	public final void focusDate( Date date )
	{
		showMonthOf( date );
		if ( focusListener != null )
		{
			focusListener.onDateChanged( date );
		}
		invalidate();
	}

	public final void openDate( Date date )
	{
		if ( openListener != null )
		{
			openListener.onDateChanged( date );
		}
	}

	public final void moveLeft()
	{
		scrollMonth( false );
	}

	public final void moveRight()
	{
		scrollMonth( true );
	}

	/**
	 * Shows the next (true) or previous month.
	 */
	final void scrollMonth( boolean next )
	{
		currentMonth.add( Calendar.MONTH, next ? 1 : -1 );
		scrollOffset = 0;
		scrollState.velocity = 0f;
		monthChanged();
	}

	/**
	 * A tap on a day: selects it and opens it.
	 */
	final void selectDate( Date date )
	{
		if ( date == null )
		{
			return;
		}
		selectedDate = date;
		if ( dateListener != null )
		{
			dateListener.onDateChanged( date );
		}
		invalidate();
		openDate( date );
	}

	/**
	 * A press on a day, highlighted while it lasts.
	 */
	final void highlightDate( Date date )
	{
		pressedDate = date;
		invalidate();
	}

	/**
	 * The day under the point, or null outside the grid.
	 */
	final Date getDateAt( PointF p )
	{
		if ( getWidth() == 0 || getHeight() == 0 || p.x < 0 || p.x >= getWidth() )
		{
			return null;
		}
		int column = (int) ( p.x / ( getWidth() / (float) COLUMNS ) );
		int row = (int) Math.floor( ( p.y - scrollOffset ) / ( getHeight() / (float) ROWS ) );
		if ( row < 0 || row >= ROWS )
		{
			return null;
		}
		Calendar day = gridStart( currentMonth );
		day.add( Calendar.DAY_OF_MONTH, row * COLUMNS + column );
		return day.getTime();
	}

	private void showMonthOf( Date date )
	{
		if ( date == null )
		{
			return;
		}
		Calendar month = Calendar.getInstance();
		month.setTime( date );
		toFirstOfMonth( month );
		if ( month.getTimeInMillis() != currentMonth.getTimeInMillis() )
		{
			currentMonth.setTimeInMillis( month.getTimeInMillis() );
			scrollOffset = 0;
			monthChanged();
		}
	}

	private void monthChanged()
	{
		if ( calendarListener != null )
		{
			calendarListener.onCalendarChanged( getDisplayedCalendar() );
		}
		invalidate();
	}

	private static void toFirstOfMonth( Calendar cal )
	{
		cal.set( Calendar.DAY_OF_MONTH, 1 );
		startOfDay( cal );
	}

	private static void startOfDay( Calendar cal )
	{
		cal.set( Calendar.HOUR_OF_DAY, 0 );
		cal.set( Calendar.MINUTE, 0 );
		cal.set( Calendar.SECOND, 0 );
		cal.set( Calendar.MILLISECOND, 0 );
	}

	/**
	 * First day of the grid of a month: the first day of the week holding the 1st.
	 */
	private static Calendar gridStart( Calendar month )
	{
		Calendar start = (Calendar) month.clone();
		toFirstOfMonth( start );
		int back = ( start.get( Calendar.DAY_OF_WEEK ) - start.getFirstDayOfWeek() + 7 ) % 7;
		start.add( Calendar.DAY_OF_MONTH, -back );
		return start;
	}

	/**
	 * Week row of the day in the grid of the month (row 0 holds the 1st).
	 */
	static int getRowIndex( Calendar month, Calendar day )
	{
		Calendar start = gridStart( month );
		Calendar d = (Calendar) day.clone();
		startOfDay( d );
		// rounded, so a daylight-saving day of 23 or 25 hours still counts as one day
		long days = Math.round( ( d.getTimeInMillis() - start.getTimeInMillis() ) / (double) DAY_MILLIS );
		return (int) Math.floor( days / (double) COLUMNS );
	}

	/**
	 * Mixes from and to, alpha 0 giving from and 1 giving to.
	 */
	static int blendColor( int from, int to, float alpha )
	{
		float beta = 1.0f - alpha;
		return Color.argb(
				(int) ( Color.alpha( from ) * beta + Color.alpha( to ) * alpha ),
				(int) ( Color.red( from ) * beta + Color.red( to ) * alpha ),
				(int) ( Color.green( from ) * beta + Color.green( to ) * alpha ),
				(int) ( Color.blue( from ) * beta + Color.blue( to ) * alpha ) );
	}

	private static int dayKey( Calendar cal )
	{
		return cal.get( Calendar.YEAR ) * 10000 + cal.get( Calendar.MONTH ) * 100 + cal.get( Calendar.DAY_OF_MONTH );
	}

	// ================================================================================
	// Drawing and touch
	// ================================================================================

	@Override
	protected void onDraw( Canvas canvas )
	{
		super.onDraw( canvas );
		advanceFling();

		drawContext.showBadges = displayOptions.showEventCount;
		drawContext.setViewSize( getWidth(), getHeight(), COLUMNS, ROWS );

		// entry counts per day: all-day entries are events, the others reminders
		Map<Integer, int[]> counts = new HashMap<Integer, int[]>();
		Calendar cal = Calendar.getInstance();
		if ( entries != null )
		{
			for ( Iterator it = entries.iterator(); it.hasNext(); )
			{
				CalendarEntry entry = (CalendarEntry) it.next();
				cal.setTime( entry.date );
				int[] count = counts.get( dayKey( cal ) );
				if ( count == null )
				{
					count = new int[2];
					counts.put( dayKey( cal ), count );
				}
				count[entry.allDay ? 0 : 1]++;
			}
		}

		Calendar day = gridStart( currentMonth );
		float cellWidth = drawContext.cellSize.x;
		float cellHeight = drawContext.cellSize.y;
		for ( int row = 0; row < ROWS; row++ )
		{
			for ( int column = 0; column < COLUMNS; column++ )
			{
				dayInfo.setDate( day.getTime() );
				int[] count = counts.get( dayKey( day ) );
				if ( count != null )
				{
					for ( int i = 0; i < count[0]; i++ )
					{
						dayInfo.incrementEventCount();
					}
					for ( int i = 0; i < count[1]; i++ )
					{
						dayInfo.incrementReminderCount();
					}
				}
				float top = row * cellHeight + scrollOffset;
				cellRect.set( column * cellWidth, top, ( column + 1 ) * cellWidth, top + cellHeight );
				for ( CellPainter painter : painters )
				{
					painter.canvas = canvas;
					painter.drawCell( cellRect, dayInfo );
				}
				day.add( Calendar.DAY_OF_MONTH, 1 );
			}
		}

		// keep animating the press highlight and a fling
		if ( pressed || scrollState.velocity != 0f )
		{
			postInvalidateDelayed( 16 );
		}
	}

	/**
	 * Moves the grid by the fling velocity (slowing down), changing the month past half its height.
	 */
	private void advanceFling()
	{
		long now = SystemClock.uptimeMillis();
		if ( scrollState.velocity == 0f )
		{
			lastFrameTime = 0;
			return;
		}
		if ( lastFrameTime == 0 || lastFrameTime < scrollState.startTime )
		{
			lastFrameTime = scrollState.startTime;
		}
		float dt = ( now - lastFrameTime ) / 1000f;
		lastFrameTime = now;
		scrollOffset += scrollState.velocity * dt;
		scrollState.velocity *= 0.9f;
		if ( Math.abs( scrollOffset ) > getHeight() / 2f )
		{
			scrollMonth( scrollOffset < 0 );
		}
		else if ( Math.abs( scrollState.velocity ) < 50f )
		{
			scrollState.velocity = 0f;
			settle();
		}
	}

	/**
	 * After a drag: past a third of the height the month changes, else the grid goes back.
	 */
	private void settle()
	{
		if ( Math.abs( scrollOffset ) > getHeight() / 3f )
		{
			scrollMonth( scrollOffset < 0 );
		}
		else
		{
			scrollOffset = 0;
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		boolean handled = gestureDetector.onTouchEvent( event );
		int action = event.getAction();
		if ( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL )
		{
			pressed = false;
			if ( scrollState.velocity == 0f && scrollOffset != 0 )
			{
				settle();
			}
			invalidate();
		}
		return handled || super.onTouchEvent( event );
	}

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo()
	{
		return new DateContextMenuInfo( pressedDate );
	}

}
