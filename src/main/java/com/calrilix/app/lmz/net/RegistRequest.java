/*
 * Posts the sign-up form to /user/register and expects a RegistResponse.
 */
package com.calrilix.app.lmz.net;

import java.util.HashMap;

/**
 * 注册请求
 */
public class RegistRequest extends HttpAsyncRequest<RegistResponse> {

    private String phonenum;
    private String verify_code;
    private String name;
    private String password;
    private int gender;
    private String invite_code;
    private int school_id;

    public RegistRequest(String phonenum, String verify_code, String name,
                         String password, int gender, String invite_code,int school_id) {
        super(RegistResponse.class);

        this.phonenum = phonenum;
        this.verify_code = verify_code;
        this.name = name;
        this.password = password;
        this.gender = gender;
        this.invite_code = invite_code;
        this.httpMethod = "post";
        url = ConstantValue.BASE_URI + "/user/register";
        this.school_id=school_id;

    }

    @Override
    protected void prepareParameters() {
        // Two keys differ from the field names: phonenum goes out as mobile and school_id as
        // school. A null verify_code, name, password or invite_code is dropped from the form by
        // HttpClientAdapter.execute. gender and school are always sent as decimal text.
        params = new HashMap<String, Object>();
        params.put("mobile", phonenum);
        params.put("verify_code", verify_code);
        params.put("name", name);
        params.put("password", password);
        params.put("gender", gender);
        params.put("invite_code", invite_code);
        params.put("school",school_id);
    }

}
