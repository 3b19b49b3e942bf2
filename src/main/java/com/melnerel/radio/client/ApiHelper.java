package com.melnerel.radio.client;

import com.melnerel.radio.client.model.DataResponse;
import com.melnerel.radio.client.model.RadioStation;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The radio API, implemented by Retrofit (see BaseModule). The synchronous call throws a
 * RetrofitError on any failure; the others report to their callback on the main thread.
 */
public interface ApiHelper {

    @GET("/stations")
    DataResponse<List<RadioStation>> getAllRadioStations();

    @GET("/stations/{id}/stream")
    void getStream(@Path("id") long stationId, Callback<DataResponse<String>> callback);

    @GET("/stations/{id}")
    void getRadioStationWithCurrentTrack(@Path("id") long stationId, Callback<DataResponse<RadioStation>> callback);

    @GET("/stations/search")
    void searchStations(@Query("query") String query, Callback<DataResponse<List<RadioStation>>> callback);
}
