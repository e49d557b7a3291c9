/*
 * Builds the Retrofit service used for the price calculator, creating the shared Retrofit instance
 * from ApiManager on first use with the base url and the stored token.
 */
package sg.mitazo.auctions.api;

import carro.base.core.ApiManager;
import carro.base.prefs.PrefsHelper;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

import sg.mitazo.auctions.config.ApiEndpoints;
import sg.mitazo.auctions.models.CalculatorResponse;

public class CalculatorApi {

    public interface CalculatorService {
        @GET
        io.reactivex.Observable<CalculatorResponse> calculate(
                @Url String url,
                @Query(value = "price") String price,
                @Query(value = "depreciation") String depreciation,
                @Query(value = "arf") String arf,
                @Query(value = "expiry_date") String expiryDate,
                @Query(value = "handover_date") String handoverDate
        ) ;
    }

    public static CalculatorService getCalculatorService() {
        // Create the Retrofit instance with the base url and stored token when none exists yet
        if (ApiManager.getInstance().getRetrofit() == null) {
            String token = PrefsHelper.getString("original_carro_token", "");
            ApiManager.getInstance().initRetrofit(ApiEndpoints.getBaseUrl(), token);
        }
        // Each call creates a new service proxy from the shared Retrofit instance, so callers may
        // keep the one they get.
        return ApiManager.getInstance().getRetrofit().create(CalculatorService.class);
    }

}
