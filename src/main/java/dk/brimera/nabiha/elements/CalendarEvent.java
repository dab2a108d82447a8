package dk.brimera.nabiha.elements;

import android.content.Context;
import android.view.View;

import dk.brimera.nabiha.R;

/**
 * The plain frame of a calendar leaf, added below the month and day of a concert.
 */
public class CalendarEvent extends View {

	public CalendarEvent(Context context) {
		super(context);
		setBackgroundResource(R.drawable.calendar_event_shape);
	}

	/** As large as the leaf frame, not all the room the parent offers. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}
}
