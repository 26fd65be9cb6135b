/*
 * Plain JUnit checks of ApiRequests with no Android runtime. Builders turn arguments into an
 * ApiRequest carrying a method code, an endpoint code, a URL and form params. parseObjectResponse
 * turns a raw reply into an ApiResponse status and data. errorType sorts failures into token
 * errors or general API errors.
 */
package com.ixlevik.air.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixlevik.air.api.model.User;

import org.junit.Test;

public class ApiRequestsTest {

    @Test
    public void requestsCarryMethodHostPathAndFields() {
        // The two trailing nulls are not needed to build the request.
        ApiRequest forgot = ApiRequests.forgotPassword("ana@client.example", null, null);
        // Method codes as CloudReplyTest.send maps them: 0 is GET, 2 is PUT and any other value is
        // POST, so 1 here is POST.
        assertEquals(1, forgot.method);
        // The endpoint code is the Endpoint constant's ordinal, so reordering that enum changes
        // every code.
        assertEquals(ApiRequests.Endpoint.USER_FORGOT_PASSWORD.ordinal(), forgot.endpointCode);
        assertEquals("https://api.airmonitor.example/v1/forgetpw", forgot.url);
        assertEquals("ana@client.example", forgot.params.get("email"));

        ApiRequest userData = ApiRequests.userData(null, null);
        assertEquals(0, userData.method);
        assertEquals("https://api.airmonitor.example/v1/getuserdata", userData.url);
        // renewal and sign-in go to the auth host
        assertEquals("https://auth.airmonitor.example/renewusertoken", ApiRequests.Endpoint.getUrl(ApiRequests.Endpoint.USER_REFRESH_TOKEN));
    }

    @Test
    public void repliesReadAsSuccessApiErrorOrNoConnection() {
        // A body status of 1 with HTTP 200 is SUCCESS, and the token fields are read into User.
        ApiResponse<User> ok = ApiRequests.parseObjectResponse(true, 200, "{\"status\":1,\"token\":\"t\",\"refreshToken\":\"r\"}", User.class);
        assertEquals(ApiResponse.ResponseStatus.SUCCESS, ok.status);
        assertEquals("r", ok.data.getRefreshToken());

        // HTTP 200 alone is not enough: a body status of 2 gives API_ERROR with the body's
        // message.
        ApiResponse<BaseModel> failed = ApiRequests.parseObjectResponse(true, 200, "{\"status\":2,\"message\":\"No such user\"}", BaseModel.class);
        assertEquals(ApiResponse.ResponseStatus.API_ERROR, failed.status);
        assertEquals("No such user", failed.message);

        // responded false means no reply at all, which gives CONNECTION_ERROR with null data
        // whatever the code and body.
        ApiResponse<BaseModel> offline = ApiRequests.parseObjectResponse(false, 0, null, BaseModel.class);
        assertEquals(ApiResponse.ResponseStatus.CONNECTION_ERROR, offline.status);
        assertNull(offline.data);
    }

    @Test
    public void tokenFailuresAreToldApartByCodeOrBody() {
        // 401 and 403 are decided by code alone, even with a null or empty body; "Conflict" is
        // decided by body despite code 200; anything else, such as 500, is API_ERROR.
        assertEquals(ApiResponse.ResponseStatus.TOKEN_UNAUTHORIZED, ApiRequests.errorType(true, 401, null));
        assertEquals(ApiResponse.ResponseStatus.TOKEN_FORBIDDEN, ApiRequests.errorType(true, 403, ""));
        assertEquals(ApiResponse.ResponseStatus.TOKEN_CONFLICT, ApiRequests.errorType(true, 200, "Conflict"));
        assertEquals(ApiResponse.ResponseStatus.API_ERROR, ApiRequests.errorType(true, 500, "oops"));
    }
}
