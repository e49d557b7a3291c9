/*
 * Supplies a Retrofit proxy for the inventory and order endpoints. The first call creates the
 * shared Retrofit in ApiManager from the base URL and the stored token. Every endpoint takes a
 * full @Url, so the caller chooses the path per request, and each result comes back as an RxJava 2
 * Observable.
 */
package sg.mitazo.auctions.api;

import java.util.List;

import carro.base.core.ApiManager;
import carro.base.prefs.PrefsHelper;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import sg.mitazo.auctions.config.ApiEndpoints;
import sg.mitazo.auctions.models.InventoryDetailResponse;
import sg.mitazo.auctions.models.InventoryPageResponse;
import sg.mitazo.auctions.models.ItemDetailResponse;
import sg.mitazo.auctions.models.OrderAmountResponse;
import sg.mitazo.auctions.models.PagedItemsResponse;
import sg.mitazo.auctions.models.QuantityPriceRangeResponse;
import sg.mitazo.auctions.models.VehicleVariant;

/**
 * Holds no state itself; the Retrofit instance lives in the ApiManager singleton.
 */
public class ServiceProvider {

    /**
     * Reuses the shared Retrofit but builds a new proxy on each call. The stored token is read
     * only when the Retrofit is first created here.
     */
    public static AuctionService getService() {
        // Create the Retrofit instance with the base url and stored token when none exists yet
        if (ApiManager.getInstance().getRetrofit() == null) {
            // The token defaults to an empty string when nothing is stored under that key.
            ApiManager.getInstance().initRetrofit(ApiEndpoints.getBaseUrl(), PrefsHelper.getString("original_carro_token", ""));
        }
        return ApiManager.getInstance().getRetrofit().create(AuctionService.class);
    }

    public interface AuctionService {
        @GET io.reactivex.Observable<InventoryDetailResponse> getInventoryDetail(@Url String url);

        /**
         * Sent as a form-encoded body. quantity is an int, and the string fields are sent as
         * given.
         */
        @POST @FormUrlEncoded io.reactivex.Observable<OrderAmountResponse> calculateDeposit(@Url String url, @Field("quantity") int quantity,
                                                  @Field("vehicle_inventory_id") String inventoryId,
                                                  @Field("variant_key") String variantKey,
                                                  @Field("sub_variant_key") String subVariantKey);

        /**
         * Response<Void> drops the body, so callers judge success by the response status alone.
         */
        @POST @FormUrlEncoded io.reactivex.Observable<Response<Void>> createOrder(@Url String url, @Field("quantity") int quantity,
                                                  @Field("vehicle_inventory_id") String inventoryId,
                                                  @Field("variant_key") String variantKey,
                                                  @Field("sub_variant_key") String subVariantKey,
                                                  @Field("remarks") String remarks,
                                                  @Field("need_financing") int needFinancing);

        @POST @FormUrlEncoded io.reactivex.Observable<List<VehicleVariant>> getStockSubVariants(@Url String url, @Field("variant_key") String variantKey,
                                                       @Field("vehicle_inventory_id") String inventoryId);

        @GET io.reactivex.Observable<QuantityPriceRangeResponse> getInventoryAnalysis(@Url String url, @Query("inventory_id") String inventoryId,
                                           @Query("variant_key") String variantKey, @Query("sub_variant_key") String subVariantKey);

        /**
         * page and hits are primitive ints, so they are always sent.
         */
        @GET io.reactivex.Observable<PagedItemsResponse> getOrderList(@Url String url, @Query("tag") String tag,
                                                                                        @Query("sort") String sort,
                                                                                        @Query("order_by") String orderBy,
                                                                                        @Query("page") int page,
                                                                                        @Query("hits") int hits);

        /**
         * Same paging as getOrderList, plus a keyword filter that is omitted when null.
         */
        @GET io.reactivex.Observable<InventoryPageResponse> getInventoryList(@Url String url, @Query("tag") String tag,
                                                                                       @Query("keyword") String keyword,
                                                                                       @Query("sort") String sort,
                                                                                       @Query("order_by") String orderBy,
                                                                                       @Query("page") int page,
                                                                                       @Query("hits") int hits);

        @GET io.reactivex.Observable<ItemDetailResponse> getOrderDetail(@Url String url);
    }
}
