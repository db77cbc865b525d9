/*
 * Fieldless result type passed by requests such as DealRequest and FollowRequest.
 */
package com.calrilix.app.lmz.net;

public class EmptyResponse {
}
