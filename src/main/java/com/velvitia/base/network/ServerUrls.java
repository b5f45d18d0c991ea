/*
 * Maps each Endpoint to a full URL by appending a fixed script path to BASE_URL;
 * ApiRequest.setEndpoint is the caller in this code. Paths are grouped by service prefix, and some
 * endpoints share a script. A new Endpoint constant needs a matching case in getUrl, or its URL is
 * null. The private constructor leaves only static use.
 */
package com.velvitia.base.network;

public class ServerUrls {
	/**
	 * Has no trailing slash, so every path below starts with "/".
	 */
	public static final String BASE_URL = "http://api.example";

	/**
	 * Constants are grouped by service; order is not used by getUrl.
	 */
	public enum Endpoint {
		//
		// GAC
		//
		CHECK_VERSION,
		CHECK_GCM,
		REG_GCM,
		UNREG_GCM,
		
		MYHOME,
		LOGIN,
		MAKE_NICK,
		CHANGE_NICK,			
		GET_HEADER_INFO,
		
		SEARCH_FRIEND,
		ADD_FRIEND,
		REMOVE_FRIEND,
		GET_ALARM_LIST,
		GET_REQUEST_LIST,
		
		SEND_MESSAGE,
		SEND_MESSAGE_V7,
		GET_FRIEND_BOARD_V7,
		WRITE_FRIEND_BOARD_V7,
		WRITE_FRIEND_BOARD_V11,
		VIEW_FRIEND_BOARD_V9,
		REPLY_FRIEND_BOARD,
		DELETE_BOARD,
		SEND_ERROR_TO_SERVER,
		
		//
		// FUNAPP
		//
		WBT_NORMAL,
		WBT_FUNNY_IMG,
		
		GET_FUN_BOARD,
		VIEW_FUN_BOARD,
		RECOM_FUN_BOARD,    // 추천/비추천
		DELETE_FUN_BOARD,
		REPORT_FUN_BOARD,
	}
	
	/**
	 * Returns null for a constant with no case. A null endpoint throws NullPointerException at the
	 * switch.
	 */
	public static String getUrl(Endpoint endpoint) {
		switch (endpoint) {
		//
		// GAC
		//
		case CHECK_VERSION:
			return BASE_URL + "/gac/main/get_version_info.php";
		case CHECK_GCM:
			return BASE_URL + "/gac/login/check_gcm.php";
		case REG_GCM:
			return BASE_URL + "/gac/login/reg_gcm.php";
		case UNREG_GCM:
			return BASE_URL + "/gac/login/unreg_gcm.php";
		case MYHOME:
			return BASE_URL + "/rdhome/main/myhome.php";
		case LOGIN:
			return BASE_URL + "/gac/login/login.php";
		case MAKE_NICK:
			return BASE_URL + "/gac/login/make_nick.php";
		case CHANGE_NICK:
			return BASE_URL + "/gac/login/change_nick.php";	
		case GET_HEADER_INFO:
			return BASE_URL + "/gac/main/get_header_info_v7.php";
			
		case SEARCH_FRIEND:
			return BASE_URL + "/gac/message/search_friend.php";
		case ADD_FRIEND:
			return BASE_URL + "/gac/message/add_friend.php";
		case REMOVE_FRIEND:
			return BASE_URL + "/gac/message/remove_friend.php";
		case GET_ALARM_LIST:
			return BASE_URL + "/gac/message/get_alarm_list.php";			
		case GET_REQUEST_LIST:
			return BASE_URL + "/gac/message/get_request_list.php";		
		case SEND_MESSAGE:
			return BASE_URL + "/gac/message/send_message.php";			
		case SEND_MESSAGE_V7:
			return BASE_URL + "/gac/message/send_message_v7.php";			
		case GET_FRIEND_BOARD_V7:
			return BASE_URL + "/gac/friend/get_friend_board_v7.php";
		case WRITE_FRIEND_BOARD_V7:
			return BASE_URL + "/gac/friend/write_board_v7.php"; //이미지용
		case WRITE_FRIEND_BOARD_V11:
			return BASE_URL + "/gac/friend/write_board_v11.php"; //이미지용
		case VIEW_FRIEND_BOARD_V9:
			return BASE_URL + "/gac/friend/view_board_v9.php";	
		case REPLY_FRIEND_BOARD:
			return BASE_URL + "/gac/friend/reply_board.php";
		case DELETE_BOARD:
			return BASE_URL + "/gac/friend/delete_board.php";
		case SEND_ERROR_TO_SERVER:
			return BASE_URL + "/gac/util/write_error_log.php";			
		//
		// FUN APP
		//
		case WBT_NORMAL:
			// Resolves to the same script as WRITE_FRIEND_BOARD_V11.
			return BASE_URL + "/gac/friend/write_board_v11.php";
		case WBT_FUNNY_IMG:
			return BASE_URL + "/funimg/board/write_board.php";
			
		case GET_FUN_BOARD:
			return BASE_URL + "/funimg/board/get_list.php";
		case VIEW_FUN_BOARD:
			return BASE_URL + "/funimg/board/contents_view.php";		
		case RECOM_FUN_BOARD:
			return BASE_URL + "/funimg/board/recom_up.php";  // 추천/비추천
		case DELETE_FUN_BOARD:
			return BASE_URL + "/funimg/board/delete_board.php";
		case REPORT_FUN_BOARD:
			return BASE_URL + "/funimg/board/report_board.php";	
		// Reached only by constants added without a case; every current constant has one.
		default:
			return null;
		}
	}

	private ServerUrls() {
	}
}
