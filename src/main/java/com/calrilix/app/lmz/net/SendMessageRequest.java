/*
 * Multipart POST that adds a message and parses the reply as a Message. Callers fill the public
 * fields, then prepareParameters copies them into the map. Optional ids and binary parts are sent
 * only when non-null, while type, text, price and both third-party values are always put.
 */
package com.calrilix.app.lmz.net;

import com.calrilix.app.lmz.data.Message;

import java.util.HashMap;

public class SendMessageRequest extends HttpAsyncRequest<Message> {

	public Long uid_to;
	public Long room_id;
	public Integer gift_type_id;
	public int gift_count;
	public Integer type;
	
	public String text;
	public byte[] photo_data;
	public Integer photo_data_size;
	public byte[] sound_data;
	public byte[] sound_data1;
	public byte[] sound_data2;
	public byte[] sound_data3;
	public byte[] sound_data4;
	public byte[] sound_data5;
	public byte[] sound_data6;
	public byte[] sound_data7;
	public Integer sound_data_size;
	public Integer sound_length;
	public Long parent_mid;
	public Integer price;
    public String third_parties;  //三方网站信息
    public boolean isthirdparties;

	public SendMessageRequest() {
		super(Message.class);
		url = ConstantValue.BASE_URI + "/message/add";
		httpMethod = "post_multipart";
	}

	@Override
	public void prepareParameters() {
		params = new HashMap<String, Object>();
		// uid_to and room_id choose the target; either may be left null and is then omitted.
		if (uid_to != null) {
			params.put("uid_to", "" + uid_to);
		}
		if (room_id != null) {
			params.put("room_id", "" + room_id);
		}
		// gift_count is sent only together with a gift type, so it is ignored when gift_type_id is
		// null.
		if (gift_type_id != null) {
			params.put("gift_type_id", gift_type_id);
			params.put("gift_count", gift_count);
		}
		// A null type or price becomes the string "null" through concatenation.
		params.put("type", "" + type);
		params.put("text", text);
		if (photo_data != null) {
			params.put("photo_data", photo_data);
			params.put("photo_data_size", "" + photo_data_size);
		}
		// The extra sound parts 1 to 6, sound_data_size and sound_length are all sent only when
		// the main sound_data is present.
		if (sound_data != null) {
			params.put("sound_data", sound_data);
			if (sound_data1 != null) {
				params.put("sound_data1", sound_data1);
			}
			if (sound_data2 != null) {
				params.put("sound_data2", sound_data2);
			}
			if (sound_data3 != null) {
				params.put("sound_data3", sound_data3);
			}
			if (sound_data4 != null) {
				params.put("sound_data4", sound_data4);
			}
			if (sound_data5 != null) {
				params.put("sound_data5", sound_data5);
			}
			if (sound_data6 != null) {
				params.put("sound_data6", sound_data6);
			}
			params.put("sound_data_size", "" + sound_data_size);
			params.put("sound_length", "" + sound_length);
		}
		if (parent_mid != null) {
			params.put("parent_mid", "" + parent_mid);
		}
		params.put("price", "" + price);
		params.put("third_parties", third_parties);
		params.put("isthirdparties", isthirdparties);
	}

}
