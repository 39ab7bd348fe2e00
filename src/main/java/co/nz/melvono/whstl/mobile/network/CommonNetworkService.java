/*
 * Declares the app's REST calls for Retrofit, which builds the implementation in RestClient
 * against its configured endpoint. Every method returns void and takes a Callback last. Each call
 * therefore runs asynchronously and delivers the Gson-converted response, or a RetrofitError, to
 * that callback. Request bodies are passed as TypedInput, so callers supply the encoded bytes and
 * content type themselves; only responses go through the converter.
 */
package co.nz.melvono.whstl.mobile.network;

import co.nz.melvono.whstl.mobile.vo.APIResponse;
import co.nz.melvono.whstl.mobile.vo.AwardPoints;
import co.nz.melvono.whstl.mobile.vo.Group;
import co.nz.melvono.whstl.mobile.vo.MyAwardMessage;
import co.nz.melvono.whstl.mobile.vo.MyAwards;
import co.nz.melvono.whstl.mobile.vo.SearchResponse;
import co.nz.melvono.whstl.mobile.vo.VoteResponse;
import co.nz.melvono.whstl.mobile.vo.WhstlData;
import co.nz.melvono.whstl.mobile.vo.story.Comment;
import co.nz.melvono.whstl.mobile.vo.story.PollFeedback;
import co.nz.melvono.whstl.mobile.vo.story.Story;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedInput;

public interface CommonNetworkService {
    /**
     * Paths begin with a slash and are appended to the endpoint set in RestClient.
     */
    @GET("/api/whstl-data")
    void getCommonWhstlData(Callback<WhstlData> userCallback);

    @GET("/api/stories")
    void getAllStories(Callback<List<Story>> storiesCallback);

    @GET("/api/stories/{storyID}")
    void getStoryByStoryId(@Path("storyID") String storyId, Callback<Story> storyCallback);

    /**
     * itemType fills the path segment that selects the item collection, the same segment used by
     * getAllOffers, getStaffOfferById and getStaffOffersByCategoryId.
     */
    @GET("/api/{itemType}/items-categories")
    void getItemCategoryList(@Path("itemType") String itemType, Callback<List<Group>> groupCallback);

    @GET("/api/channels")
    void getGroupList(Callback<List<Group>> groupCallback);

    /**
     * Sends the coordinates and distance as query parameters; distance is text, so its units and
     * format are up to the caller.
     */
    @GET("/api/nearby-stories")
    void searchNearByStories(@Query("latitude") Double latitude, @Query("longitude") Double longitude,
                             @Query("distance") String distance, Callback<List<Story>> storiesCallback);

    /**
     * Two overloads use the same path: this one adds a limit query parameter, and the next one
     * sends none.
     */
    @GET("/api/comments")
    void getStoryComments(@Query("story_id") String id, @Query("limit") int limit, Callback<List<Comment>> commentsCallback);

    @GET("/api/comments")
    void getStoryComments(@Query("story_id") String id, Callback<List<Comment>> commentsCallback);

    @GET("/api/{itemType}/items")
    void getAllOffers(@Path("itemType") String itemType, Callback<List<Story>> storiesCallback);

    @GET("/api/{itemType}/items/{id}")
    void getStaffOfferById(@Path("itemType") String itemType, @Path("id") String id, Callback<Story> storyCallback);

    @GET("/api/awards/user-voting-data")
    void getPoints(Callback<AwardPoints> awardPointsCallback);

    @GET("/api/awards/my-awards")
    void getMyRewards(Callback<MyAwards> awardsCallback);

    @GET("/api/awards/new-awards")
    void checkForRewards(Callback<MyAwardMessage> awardsCallback);

    @GET("/api/offline-stories")
    void getOfflineStories(Callback<List<Story>> storiesCallback);

    /**
     * Fetches with POST, so the channel selection travels in the body rather than the query
     * string.
     */
    @POST("/api/stories-by-channel")
    void getStoriesByGroupId(@Body TypedInput body, Callback<List<Story>> storiesCallback);

    @POST("/api/poll-vote")
    void postPolls(@Body TypedInput typedBytes, Callback<PollFeedback> pollsCallback);

    @POST("/api/awards/vote")
    void rewardSomeone(@Body TypedInput body, Callback<VoteResponse> awardsCallback);

    @POST("/api/like")
    void likeStory(@Body TypedInput body, Callback<APIResponse> storyCallback);

    @POST("/api/comment/update")
    void editComment(@Body TypedInput body, Callback<APIResponse> storyCallback);

    @POST("/api/comment")
    void postStoryComment(@Body TypedInput body, Callback<APIResponse> storyCallback);

    /**
     * The only DELETE call, with the id in the path; editing a comment uses POST to a separate
     * update path instead.
     */
    @DELETE("/api/comment/{commentId}")
    void deleteComment(@Path("commentId") String commentId, Callback<APIResponse> storyCallback);

    @POST("/api/check-email")
    void registerCheckMail(@Body TypedInput body, Callback<APIResponse> loginCallback);

    @POST("/api/register")
    void registerUser(@Body TypedInput body, Callback<APIResponse> loginCallback);

    @POST("/api/update-device")
    void updateToken(@Body TypedInput body, Callback<APIResponse> loginCallback);

    @POST("/api/login")
    void login(@Body TypedInput body, Callback<APIResponse> loginCallback);

    @POST("/api/change-password")
    void changePassword(@Body TypedInput body, Callback<APIResponse> loginCallback);

    @POST("/api/reset-password")
    void forgetPassword(@Body TypedInput body, Callback<APIResponse> loginCallback);

    /**
     * A plain GET with no body; the only session data sent is the Authorization header that
     * RestClient adds once a preference manager is set.
     */
    @GET("/api/logout")
    void logOut(Callback<APIResponse> logoutCallback);

    /**
     * Mixes a path segment and a body: itemType fills the path, and the category selection goes in
     * the body.
     */
    @POST("/api/{itemType}/items-by-category")
    void getStaffOffersByCategoryId(@Path("itemType") String itemType, @Body TypedInput body,
                                    Callback<List<Story>> storiesCallback);

    /**
     * The only PUT call; the subscription change is carried in the body.
     */
    @PUT("/api/channels/update")
    void subscribeToGroup(@Body TypedInput body, Callback<APIResponse> groupCallback);

    @POST("/api/awards/search")
    void searchToReward(@Body TypedInput body, Callback<SearchResponse> awardsCallback);
}
