/*
 * A map overlay that draws one marker for each VehicleOverlayItem in the list supplied at
 * construction and shows a single VehicleBalloon for the tapped vehicle. populate is called once
 * in the constructor, so ItemizedOverlay builds its items through size and createItem from that
 * list. On every draw, each item's marker is chosen again from IMapDisplay using the vehicle's
 * notes and source, and a vehicle-id label can be drawn beside it. onTap creates the balloon on
 * first use, then rebinds and repositions that same view and centers the map on the item.
 * Exceptions are logged and broadcast instead of propagated.
 */
package com.briratro.redbull.android.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.ViewGroup;

import com.briratro.redbull.android.di.app.IMapDisplay;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.List;

public final class VehicleOverlay extends ItemizedOverlay 
{
	
	
	private Context            context          ;
	/**
	 * Resolved once in the constructor and used in draw to choose each marker icon.
	 */
	private IMapDisplay		   mapDisplay		; 

	/**
	 * Untyped list; getItem casts its elements to VehicleOverlayItem.
	 */
	private List               items            ;
	private Paint              backgroundPaint  ;
	private TextPaint          textPaint        ;

	private VehicleBalloon 	   balloon          ;
	private MapView			   mapView		    ;
	/**
	 * True when the balloon already belongs to the map view; onTap then only moves it instead of
	 * adding it.
	 */
	private boolean        	   balloonAdded	    ;
	/**
	 * When true, draw adds a rounded label with the vehicle id next to each marker.
	 */
	private boolean        	   labelsVisible    ;
	
	private String             unit             ;

	public VehicleOverlay(MapView mapView, List items, String unit, Context context) 
	{
		// No default marker is given; draw sets a marker on each item instead.
		super((Drawable) null);
		
		try
		{
			this.context = context                            ;
			this.mapView = mapView;
			this.items = items;
			this.labelsVisible = false;
			this.balloonAdded = false;

			this.unit = unit;
			
			mapDisplay = (IMapDisplay) AppUtils.resolve(IMapDisplay.class,context);			
			// Must run after items is assigned, because populate calls size and createItem.
			this.populate()                                   ;
		}
		catch (Exception e)
		{
			AppLogger.getInstance(context);
			AppLogger.errorWithThrowable("Exception caught",e);
			AppUtils.broadcastException(context,this.getClass().getName()) ;
		}
	}

	/**
	 * Created lazily once. The text size is 16.7 times the density, so density 2 gives 33.4 px.
	 */
	private Paint getTextPaint(MapView mapView) 
	{
		if (this.textPaint == null) 
		{
			this.textPaint = new TextPaint();
			this.textPaint.setARGB(255, 255, 255, 255);
			this.textPaint.setFakeBoldText(true);
			this.textPaint.setTextSize(16.7f
					* mapView.getResources().getDisplayMetrics().density);
		}
		
		return this.textPaint;
	}

	private VehicleOverlayItem getItem(int i) 
	{
		return (VehicleOverlayItem)this.items.get(i);
	}

	public final void dismissBalloon()
	{
		if (balloon != null)
			balloon.hide();
	}
	
	/**
	 * Registers a balloon that is already in the map view, so that onTap moves it rather than
	 * adding it a second time.
	 */
	public final void attachBalloon(VehicleBalloon b)
	{
		balloon = b;
		balloonAdded = true;
	}
	
	public final boolean isBalloonShowing()
	{
		return balloon != null ? balloon.isShowing() : false;
	}
	
	public final VehicleBalloon getBalloon()
	{
		return balloon;		
	}

	protected final OverlayItem createItem(int i) 
	{
		return this.getItem(i);
	}
	
	@Override
	public final void draw(Canvas canvas, MapView mapView, boolean shadow) 
	{
		try
		{
			super.draw(canvas, mapView, false)     ;
			Projection projection = mapView.getProjection();
			Point point = new Point();
	
			for (int i = 0; i < this.size(); i++) 
			{
				VehicleOverlayItem overlayItem = this.getItem(i);
	
				// The icon is resolved on every draw pass, so a change in a vehicle's notes or
				// source shows up on the next redraw.
				Drawable marker = mapView.getResources().getDrawable(mapDisplay.getIconResource(context, overlayItem.getVehicle().getNotes(),overlayItem.getVehicle().getSource()));
	
				overlayItem.setMarker(marker);
				marker = overlayItem.getMarker(0);
				// Centers the marker's bounds on the item's point before it is drawn.
				this.boundCenter(marker);
				if (this.labelsVisible) 
				{
					projection.toPixels(overlayItem.getPoint(), point);
					
					// For a marker 20 px wide and an id 40 px wide, the label box runs from x+7 to
					// x+55.
					float left   = point.x + marker.getIntrinsicWidth() / 2 - 3;
					float bottom = point.y + this.getTextPaint(mapView).getFontMetrics().bottom * 2.0F + 5.0F;
					float right  = point.x + marker.getIntrinsicWidth() / 2 + this.getTextPaint(mapView).measureText(overlayItem.getVehicle().getVehicleId()) + 5.0F;
					// With a font bottom of 4 and a top of -16, the box spans y-13 to y+13 around
					// the text baseline at y+4.
					float top    = point.y + this.getTextPaint(mapView).getFontMetrics().bottom * 2.0F + this.getTextPaint(mapView).getFontMetrics().top - 5.0F;
					
					RectF rect  =  new RectF(left,top,right,bottom)   ;
	
					if (this.backgroundPaint == null) 
					{
						this.backgroundPaint = new Paint();
						this.backgroundPaint.setARGB(255, 0, 117, 173);
					}
					
					canvas.drawRoundRect(rect, 3.0F, 3.0F, this.backgroundPaint)         ;
					
					canvas.drawText(overlayItem.getVehicle().getVehicleId(),marker.getIntrinsicWidth() / 2 + point.x,point.y + this.getTextPaint(mapView).getFontMetrics().bottom       ,this.getTextPaint(mapView));
				}
			}
		}	
		catch (Exception e)
		{
			AppLogger.getInstance(context);
			AppLogger.errorWithThrowable("Exception caught",e);
			AppUtils.broadcastException(context,this.getClass().getName()) ;
		}
	}

	@Override
	protected final boolean onTap(int i) 
	{
		boolean returnValue = false;

		try
		{
			VehicleOverlayItem overlayItem = this.getItem(i);
			
			// A balloon left from an earlier tap or from attachBalloon counts as already added.
			if (balloon != null)
				balloonAdded = true;
			
			// create the balloon the first time; afterwards it is only moved
			if (!balloonAdded || balloon == null )
			{
				// A new balloon is not yet in the map, so balloonAdded is cleared and the balloon
				// is added below.
				balloon = new VehicleBalloon(this.mapView,overlayItem.getVehicle().getLongitude(),overlayItem.getVehicle().getLatitude());                      
				balloonAdded = false;
			}

			balloon.bindVehicle(overlayItem.getVehicle(),this.unit);
	
			// The balloon is anchored at the item's point with bottom-center gravity, which places
			// it above the marker. MODE_MAP keeps it fixed to that map position as the map moves.
			MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,overlayItem.getPoint(),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	
			params.mode = MapView.LayoutParams.MODE_MAP                   ;
			
			if (balloonAdded)
				balloon.setLayoutParams(params);
			else
				this.mapView.addView(balloon, params);
	
			this.mapView.getController().animateTo(overlayItem.getPoint());
			// The result comes from ItemizedOverlay's onTap; it stays false if any step above
			// threw.
			returnValue = super.onTap(i);
		}
		catch (Exception e)
		{
			AppLogger.getInstance(context);
			AppLogger.errorWithThrowable("Exception caught",e);
			AppUtils.broadcastException(this.context,this.getClass().getName()) ;
		}

		return returnValue;
	}

	/**
	 * Item count for ItemizedOverlay, taken straight from the supplied list.
	 */
	public final int size() 
	{
		return this.items.size();
	}
}
