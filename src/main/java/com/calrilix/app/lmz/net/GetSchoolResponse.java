/*
 * Holds the school list returned by both the event school request and the province school search.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.School;

import java.util.ArrayList;

public class GetSchoolResponse {

    public ArrayList<School> schools;

}
