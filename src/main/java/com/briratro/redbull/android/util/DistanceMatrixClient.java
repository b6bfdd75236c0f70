package com.briratro.redbull.android.util;

import android.content.Context;

import com.briratro.redbull.android.data.model.LatLong;
import com.briratro.redbull.android.data.model.SpeedReading;
import com.briratro.redbull.android.service.http.ApiClient;
import com.briratro.redbull.android.service.http.ApiResponse;
import com.briratro.redbull.android.service.parsers.DistanceMatrixParser;
import com.briratro.redbull.android.config.AssetConfig;
import com.briratro.redbull.android.config.ConfigReader;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public final class DistanceMatrixClient {

	private ConfigReader config = null;
	private ApiClient serviceClient = null;
	private Context context = null;
    private AppLogger logger = null;

    public DistanceMatrixClient(final Context context) {

		this.context = context;
		this.config = AssetConfig.getInstance(context);
		this.serviceClient = new ApiClient(context);
        this.logger = AppLogger.getInstance(context);
	}

	/**
	 * Requests the distances from each of the given points to the reference
	 * point from the Google Distance Matrix service.
	 * @return one entry per returned distance (-1 where missing), or null if
	 *         the request or parsing failed
	 */
	public final List fetchDistances(List<LatLong> localPoints, LatLong reference) {

        List<SpeedReading> results = null;

        StringBuffer requestBuffer = new StringBuffer(1024);
		requestBuffer.append(String.format("%s?units=metric&sensor=false", config.getString("google_distance_matrix_url")));
		
		// origins, separated by an encoded '|'
		requestBuffer.append("&origins=");
		boolean first = true;
		
		for (LatLong pos : localPoints) {
			
			if (first) {
				requestBuffer.append(pos.getLatitude() + "," + pos.getLongitude());
			} else {
				requestBuffer.append(URLEncoder.encode("|") + pos.getLatitude() + "," + pos.getLongitude());
			}
			
			first = false;
		}
		
		// set reference point
		requestBuffer.append("&destinations=" + reference.getLatitude() + "," + reference.getLongitude());
		String requestUrl = requestBuffer.toString();
		
		// ask distance from all points to reference point
        final ApiResponse repr = serviceClient.fetch(requestUrl);
        logger.info(requestUrl);

        List<Integer> distances = null;

		if (repr == null || repr.getBody() == null || repr.getBody().length() == 0 || repr.getStatusCode() != 200) {
            logger.error("Get to url failed - " + requestUrl);
		} else {
            final DistanceMatrixParser parser = new DistanceMatrixParser(context);
            distances = parser.parseDistances(repr.getBody());
		}
		
		// parse the collected data to the distance buffer
		if (distances != null) {
			results = new ArrayList<>();
			
			for (Integer dist : distances) {
				
				SpeedReading entry = new SpeedReading();
				
				if (dist != null) {
					entry.setSpeed(dist);
				} else {
					entry.setSpeed(-1.0F);
				}
								
				results.add(entry);
			}
		}

        return results;
	}
}
