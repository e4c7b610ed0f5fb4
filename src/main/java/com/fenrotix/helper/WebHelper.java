/*
 * Wraps the app's network calls to its server. There are three multipart HTTP POST uploads and a
 * set of SOAP 1.1 operations that all go to one service endpoint. Every endpoint address is built
 * from WebURL when the class initializes. Each method creates its own client or transport, fills
 * request fields partly from the shared User singleton, and blocks until the reply arrives. It
 * returns the reply as a string, or null when any exception is thrown. Operations that
 * authenticate read the user id and token from User at call time, so User must be populated before
 * those calls.
 */
package com.fenrotix.helper;

import android.content.Context;

import com.fenrotix.framework.User;
import com.fenrotix.framework.Video;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class WebHelper {

	/**
	 * Read once from the cinematography.url system property when the class loads, with a built-in
	 * fallback. The address fields below are concatenated from it during class initialization, so
	 * assigning WebURL later does not change any of them.
	 */
	public static String WebURL = System.getProperty("cinematography.url", "https://www.videoapp.example");
	/**
	 * Folder paths under WebURL for uploaded user images and stored videos. Each is fixed when the
	 * class loads, like the other derived fields.
	 */
	public static String USERImage =WebURL+"/Uploads/";
	public static String VideoURL =WebURL+"/Uploads/CinematoGraphStore/";
	/**
	 * Multipart POST endpoints, each used by the upload method of the same name. They are separate
	 * from the SOAP endpoint in ServiceURL.
	 */
	public static String UploadFrame = WebURL+"/mservices/FileUpload.asmx/UploadFrame1";
	public static String UploadVideo = WebURL+"/mservices/FileUpload.asmx/UploadVideo";
	public static String UploadUserImage = WebURL+"/mservices/FileUpload.asmx/UploadUserImage";
	/**
	 * The single SOAP endpoint that every SOAP method in this class posts to.
	 */
	public static String ServiceURL = WebURL+"/mservices/CinematoGraphyService.svc";

	/**
	 * Namespace given to every SoapObject. ACTION appends the service interface name, so each SOAP
	 * action header is ACTION plus the operation name, for example ACTION + "SignIn".
	 */
	public static String NAME_SPACE = "http://tempuri.org/";
	public static String ACTION = NAME_SPACE + "ICinematoGraphyService/";
	/**
	 * Detail-page address that ends with a query parameter name and no value.
	 */
	public static String FBlike=WebURL+"/CinematoGraphDetail?CinematoGraph=";


	/**
	 * HTTP Post call used to upload Video File to the server
	 * @param mContext
	 * @param video_File
	 */
	public static String UploadVideo(Context mContext, File video_File) {

		// Stays null if anything throws before the status is read. Callers therefore see null for
		// file or network failures and an error string for non-200 replies.
		String Response = null;
		try {
			video_File.exists();

			// Each call builds a fresh DefaultHttpClient forced to HTTP/1.1. No client or
			// connection is shared between uploads.
			HttpParams httpParams = new BasicHttpParams();
			httpParams.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
			DefaultHttpClient mHttpClient = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(UploadVideo);

			// Browser-compatible mode writes form-style parts, the way an HTML file upload does.
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			// The file's own name goes in the Filename text field, and its bytes go under the part
			// name Image even though the file is a video.
			entity.addPart("Filename", new StringBody(video_File.getName()));
			entity.addPart("Image", new FileBody(video_File));

			entity.getContentLength();
			httppost.setEntity(entity);

			// Blocks until the server answers. The body is read only for status 200.
			HttpResponse r_response = mHttpClient.execute(httppost);
			HttpEntity r_entity = r_response.getEntity();

			int statusCode = r_response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				// Reads the whole response body into one string in memory.
				Response = EntityUtils.toString(r_entity);
			} else {
				// A status of 500, for example, yields "Error occurred! Http Status Code: 500"
				// instead of the body.
				Response = "Error occurred! Http Status Code: "
						+ statusCode;
			}

		} catch (Exception e) {
			e.printStackTrace();

		}


		return Response;
	}

	/**
	 * HTTP Post call used to Upload Video description detail with Image to URL where file will be uploaded
	 * @param video
	 * @param IsVisible
	 */
	public static String UploadFrame(Context mContext,Video video,
			String IsVisible) {

		// Same null and error-string convention as UploadVideo.
		String Response = null;

		try {
			// Both paths come from the Video object. The masked image is sent as Image and the
			// frame image as Image1. If either path getter returns null, the File constructor
			// throws and the method returns null.
			File maskedImage = new File(video.getMaskedImage());
			File frameImage = new File(video.getImageUri());
			maskedImage.exists();

			HttpParams httpParams = new BasicHttpParams();
			httpParams.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
			DefaultHttpClient mHttpClient = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(UploadFrame);

			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			// Filename carries the masked image's name, not the frame image's.
			entity.addPart("Filename",
					new StringBody(maskedImage.getName()));
			entity.addPart("Title", new StringBody(video.getTitle()));
			entity.addPart("Tags", new StringBody(video.getTags()));
			entity.addPart("Description",
					new StringBody(video.getDescription()));
			entity.addPart("VideoFileName",
					new StringBody(video.getVideoFileName()));
			entity.addPart("Org_Video_Name",
					new StringBody(video.getOrg_Video_Name()));
			entity.addPart("Org_Video_Size",
					new StringBody(video.getOrg_Video_Size()));
			// Only width and height are guarded against null; they are sent as empty strings when
			// absent. The other text fields are passed as they are.
			entity.addPart("ImageWidth",
					new StringBody(video.getImageWidth() == null ? "" : video.getImageWidth()));
			entity.addPart("ImageHeight",
					new StringBody(video.getImageHeight() == null ? "" : video.getImageHeight()));

			entity.addPart("Image", new FileBody(maskedImage));
			entity.addPart("Image1", new FileBody(frameImage));
			// The uploader is identified by the user id held in the User singleton, read at call
			// time.
			entity.addPart("Userid", new StringBody(User.getInstance().getUserId()));
			// IsVisible is forwarded verbatim as a string.
			entity.addPart("IsVisible", new StringBody(IsVisible));

			entity.getContentLength();
			httppost.setEntity(entity);

			HttpResponse r_response = mHttpClient.execute(httppost);
			HttpEntity r_entity = r_response.getEntity();

			int statusCode = r_response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				Response = EntityUtils.toString(r_entity);
			} else {
				Response = "Error occurred! Http Status Code: "
						+ statusCode;
			}


			// Strips the XML declaration and the wrapping string element of the reply, leaving
			// only the inner text. For example, a reply whose string element contains abc becomes
			// just abc. An error string has none of these markers and passes through unchanged.
			Response = Response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
			Response = Response.replace("<string xmlns=\"http://tempuri.org/\">", "");
			Response = Response.replace("</string>", "");

		} catch (Exception e) {
			e.printStackTrace();

		}

		return Response;
	}


	/**
	 * HTTP Post call used to Upload User Profile Image to URL
	 * @param mContext
	 * @param imageFile
	 */
	public static String UploadUserImage(Context mContext, File imageFile) {

		// Same null and error-string convention as the other uploads.
		String Response = null;

		try {
			imageFile.exists();

			HttpParams httpParams = new BasicHttpParams();
			httpParams.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
			DefaultHttpClient mHttpClient = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(UploadUserImage);

			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			// Filename is sent as an empty string here. The image's name travels only in the Image
			// part's own content-disposition header.
			entity.addPart("Userid", new StringBody(User.getInstance().getUserId()));
			entity.addPart("Filename", new StringBody(""));
			entity.addPart("Image", new FileBody(imageFile));

			entity.getContentLength();
			httppost.setEntity(entity);

			HttpResponse r_response = mHttpClient.execute(httppost);
			HttpEntity r_entity = r_response.getEntity();

			int statusCode = r_response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				// Unlike UploadFrame, the body is returned without stripping any XML wrapper.
				Response = EntityUtils.toString(r_entity);
			} else {
				Response = "Error occurred! Http Status Code: "
						+ statusCode;
			}

		} catch (Exception e) {
			e.printStackTrace();

		}


		return Response;
	}

	/**
	 *  Used for User sign-in.
	 * @param context
	 */
	public static String SignIn( Context context) {

		// Shows the pattern every SOAP method follows: build a SoapObject named after the
		// operation, wrap it in a version 1.1 envelope, post it to ServiceURL, and return the
		// response text. Any exception, including a SOAP fault, leaves res null.
		SoapObject request;
		String SOAP_ACTION = ACTION + "SignIn";
		String res = null;
		try {
			request = new SoapObject(NAME_SPACE, "SignIn");
			// FaceBookID is sent as stored. Every other profile field falls back to an empty
			// string when null.
			request.addProperty("FaceBookID",User.getInstance().getFaceBookID());
			request.addProperty("FaceBookName",User.getInstance().getFaceBookName() == null ? "" : User.getInstance().getFaceBookName());
			request.addProperty("EmailAddress",User.getInstance().getEmail() == null ? "" : User.getInstance().getEmail());
			request.addProperty("FirstName",User.getInstance().getFirstName() == null ? "" : User.getInstance().getFirstName());
			request.addProperty("LastName",User.getInstance().getLastName() == null ? "" : User.getInstance().getLastName());
			request.addProperty("MobileNumber",User.getInstance().getMobileNumber() == null ? "" : User.getInstance().getMobileNumber());


			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// The dotNet flag switches ksoap2 serialization to the form expected by .NET services.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			envelope.setOutputSoapObject(request);

			// A new transport is created per call. The version tag sets the XML declaration
			// written ahead of the envelope.
			AndroidHttpTransport httpTransport = new AndroidHttpTransport( ServiceURL);

			httpTransport .setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			// Debug mode makes the transport keep request and response dumps.
			httpTransport.debug = true;

			// Blocks until the reply is parsed into the envelope.
			httpTransport.call(SOAP_ACTION, envelope);

			// getResponse returns the first body element of the reply. For a primitive result,
			// toString yields its text value.
			res = envelope.getResponse().toString();
		} catch (Exception e) {
			e.printStackTrace();

		}
		return res;
	}

	/**
	 *  Call used to fetch posted Videos.
	 * @param context
	 * @param Type
	 * @param Pageindex
	 * @param Pagesize
	 */
	public static String GetCinematographs( Context context,String Type, int Pageindex, int Pagesize) {

		SoapObject request;
		// The operation is named GetCinematographs1, and both the action and the request element
		// must carry that exact name.
		String SOAP_ACTION = ACTION + "GetCinematographs1";
		String res = null;
		try {
			request = new SoapObject(NAME_SPACE, "GetCinematographs1");
			request.addProperty ("Type", Type);
			// An empty UserID is sent when no user id is stored, so the call still works without a
			// signed-in user.
			request.addProperty("UserID",User.getInstance().getUserId() == null ? "" : User.getInstance().getUserId());
			// Page index and size are sent as integers. Paging itself is done by the service.
			request.addProperty("Pageindex", Pageindex);
			request.addProperty("Pagesize", Pagesize);



			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			// The user's own videos need the credential headers
			if (Type.equals("mycinematograph")) {

				Element un, pwd;

				// Two header elements in fixed order, un then pwd. Each is created with the
				// namespace argument ns and holds one text child.
				Element[] header = new Element[2];

				un = new Element().createElement("ns", "un");
				pwd = new Element().createElement("ns", "pwd");
				// The user id and token are taken from the User singleton when the request is
				// built.
				un.addChild(Node.TEXT, User.getInstance().getUserId());
				pwd.addChild(Node.TEXT, User.getInstance().getToken());

				header[0] = un;
				header[1] = pwd;

				// Elements in headerOut are written into the SOAP Header section of the envelope.
				envelope.headerOut = header;
			}
			envelope.setOutputSoapObject(request);

			AndroidHttpTransport httpTransport = new AndroidHttpTransport( ServiceURL);

			httpTransport .setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			httpTransport.debug = true;

			httpTransport.call(SOAP_ACTION, envelope);

			res = envelope.getResponse().toString();
		}catch (Exception e) {
			e.printStackTrace();

		}
		return res;
	}

	/**
	 * Call Used to Delete a posted Video.
	 * @param context
	 * @param VideoID
	 * @return Soap Response
	 */
	public static String DeleteUserVideoView(Context context, String VideoID) {
		// Always sends the credential headers. The body carries only VideoID, so the user is
		// identified by the headers alone.
		SoapObject request;
		String SOAP_ACTION = ACTION + "DeleteUserVideoView";
		String res = null;
		try {
			request = new SoapObject(NAME_SPACE, "DeleteUserVideoView");
			request.addProperty("VideoID",VideoID);


			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			// Same two-element credential header as in GetCinematographs, built unconditionally
			// here.
			Element un,pwd;

			Element[] header = new Element[2];

			un =new Element().createElement("ns","un");
			pwd =new Element().createElement("ns", "pwd");
			un.addChild(Node.TEXT, User.getInstance().getUserId());
			pwd.addChild(Node.TEXT, User.getInstance().getToken());

			header[0] = un;
			header[1] = pwd;

			envelope.headerOut = header;
			envelope.setOutputSoapObject(request);

			AndroidHttpTransport httpTransport = new AndroidHttpTransport( ServiceURL);

			httpTransport .setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			httpTransport.debug = true;

			httpTransport.call(SOAP_ACTION, envelope);

			res = envelope.getResponse().toString();

		} catch (Exception e) {
			e.printStackTrace();

		}
		return res;
	}


	/**
	 * Call Used to Update a Video's details
	 * @param context
	 * @param FileGUID
	 * @param Title
	 * @param Description
	 * @param Tags
	 * @param isVisible
	 * @return Soap Response
	 */
	public static String UpdateUserVideoDetail( Context context, String FileGUID, String Title, String Description, String Tags, String isVisible) {
		// All five values are forwarded as given, with no null replacement. isVisible is a string,
		// not a boolean.
		SoapObject request;
		String SOAP_ACTION = ACTION + "UpdateUserVideoDetail";
		String res = null;
		try {
			request = new SoapObject(NAME_SPACE, "UpdateUserVideoDetail");
			request.addProperty("FileGUID",FileGUID);
			request.addProperty("Title",Title);
			request.addProperty("Description",Description);
			request.addProperty("Tags",Tags);
			request.addProperty("isVisible",isVisible);


			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			// Credential header built the same way as in DeleteUserVideoView.
			Element un,pwd;

			Element[] header = new Element[2];

			un =new Element().createElement("ns","un");
			pwd =new Element().createElement("ns", "pwd");
			un.addChild(Node.TEXT, User.getInstance().getUserId());
			pwd.addChild(Node.TEXT, User.getInstance().getToken());

			header[0] = un;
			header[1] = pwd;

			envelope.headerOut = header;
			envelope.setOutputSoapObject(request);

			AndroidHttpTransport httpTransport = new AndroidHttpTransport( ServiceURL);

			httpTransport .setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			httpTransport.debug = true;

			httpTransport.call(SOAP_ACTION, envelope);

			res = envelope.getResponse().toString();

		} catch (Exception e) {
			e.printStackTrace();

		}
		return res;
	}

	/**
	 * Used to fetch User Details
	 * @param context
	 * @param UserID
	 * @return Soap Response
	 */
	public static String FetchUserDetails(Context context, String UserID) {
		// The UserID parameter names whose details are fetched. The headers separately carry the
		// signed-in user's own id and token, and the two ids may differ.
		SoapObject request;
		String SOAP_ACTION = ACTION + "FetchUserDetails";
		String res = null;
		try {
			request = new SoapObject(NAME_SPACE, "FetchUserDetails");
			request.addProperty("UserID",UserID);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			// Credential header built the same way as in the other authenticated calls.
			Element un,pwd;

			Element[] header = new Element[2];

			un =new Element().createElement("ns","un");
			pwd =new Element().createElement("ns", "pwd");
			un.addChild(Node.TEXT, User.getInstance().getUserId());
			pwd.addChild(Node.TEXT, User.getInstance().getToken());

			header[0] = un;
			header[1] = pwd;

			envelope.headerOut = header;
			envelope.setOutputSoapObject(request);

			AndroidHttpTransport httpTransport = new AndroidHttpTransport( ServiceURL);

			httpTransport .setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			httpTransport.debug = true;

			httpTransport.call(SOAP_ACTION, envelope);

			res = envelope.getResponse().toString();

		} catch (Exception e) {
			e.printStackTrace();

		}
		return res;
	}

	/**
	 * Call Used to Save User Profile Information
	 * @param context
	 */
	public static String SaveUserDetails( Context context) {
		// Every profile value is read from the User singleton with no null guards.
		SoapObject request;
		String SOAP_ACTION = ACTION + "SaveUserDetails";
		String res = null;
		try {
			request = new SoapObject(NAME_SPACE, "SaveUserDetails");
			request.addProperty("UserID", User.getInstance().getUserId());
			request.addProperty("FirstName", User.getInstance().getFirstName());
			request.addProperty("LastName",User.getInstance().getLastName());
			request.addProperty("EmailAddress", User.getInstance().getEmail());
			// The property names here are MobileNo and Ipaddress. They must match what the service
			// expects, and they differ from SignIn's MobileNumber.
			request.addProperty("MobileNo", User.getInstance().getMobileNumber());
			request.addProperty("ChannelName", User.getInstance().getChannelName());
			request.addProperty("Timezone", User.getInstance().getTimeZone());
			// The address is obtained from SAHelper.getIp with the caller's context.
			request.addProperty("Ipaddress", SAHelper.getIp(context));

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			// Credential header built the same way as in the other authenticated calls.
			Element un,pwd;

			Element[] header = new Element[2];

			un =new Element().createElement("ns","un");
			pwd =new Element().createElement("ns", "pwd");
			un.addChild(Node.TEXT, User.getInstance().getUserId());
			pwd.addChild(Node.TEXT, User.getInstance().getToken());

			header[0] = un;
			header[1] = pwd;

			envelope.headerOut = header;
			envelope.setOutputSoapObject(request);

			AndroidHttpTransport httpTransport = new AndroidHttpTransport( ServiceURL);

			httpTransport .setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			httpTransport.debug = true;

			httpTransport.call(SOAP_ACTION, envelope);

			res = envelope.getResponse().toString();

		} catch (Exception e) {
			e.printStackTrace();

		}
		return res;
	}


	/**
	 * Call used to Search Videos
	 * @param context
	 * @param SearchText
	 * @param Pageindex
	 * @param Pagesize
	 */
	public static String GetCinematographForSearch( Context context,String SearchText, int Pageindex, int Pagesize) {

		// Sends no credential headers. The user id travels only in the body and is empty when no
		// user is stored.
		SoapObject request;
		String SOAP_ACTION = ACTION + "GetCinematographForSearch";
		String res = null;
		try {
			request = new SoapObject(NAME_SPACE, "GetCinematographForSearch");
			request.addProperty("UserID",User.getInstance().getUserId() == null ? "" : User.getInstance().getUserId());
			// SearchText is passed as given, along with the paging values.
			request.addProperty("SearchText", SearchText);
			request.addProperty("Pageindex", Pageindex);
			request.addProperty("Pagesize", Pagesize);



			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			envelope.setOutputSoapObject(request);

			AndroidHttpTransport httpTransport = new AndroidHttpTransport( ServiceURL);

			httpTransport .setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			httpTransport.debug = true;

			httpTransport.call(SOAP_ACTION, envelope);

			res = envelope.getResponse().toString();
		}catch (Exception e) {
			e.printStackTrace();

		}
		return res;
	}


	/**
	 * Call used to fetch Video for provided search Tag.
	 * @param context
	 * @param SearchText
	 * @param Pageindex
	 * @param Pagesize
	 */
	public static String GetCinematographForTag( Context context,String SearchText, int Pageindex, int Pagesize) {

		// Same request shape as GetCinematographForSearch, but for a different operation. Here
		// SearchText holds the tag to match.
		SoapObject request;
		String SOAP_ACTION = ACTION + "GetCinematographForTag";
		String res = null;
		try {
			request = new SoapObject(NAME_SPACE, "GetCinematographForTag");
			request.addProperty("UserID",User.getInstance().getUserId() == null ? "" : User.getInstance().getUserId());
			request.addProperty("SearchText", SearchText);
			request.addProperty("Pageindex", Pageindex);
			request.addProperty("Pagesize", Pagesize);


			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			envelope.setOutputSoapObject(request);

			AndroidHttpTransport httpTransport = new AndroidHttpTransport( ServiceURL);

			httpTransport .setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			httpTransport.debug = true;

			httpTransport.call(SOAP_ACTION, envelope);

			res = envelope.getResponse().toString();
		}catch (Exception e) {
			e.printStackTrace();

		}
		return res;
	}


	/**
	 * Call Used to mark User likes specific Video.
	 * @param context
	 * @param VideoID
	 * @param IsLiked
	 */
	public static String UserLikedVideo( Context context,String VideoID, String IsLiked) {

		// UserID goes in the body with an empty-string fallback, while the headers use the raw id
		// from User. Both must be present for an authenticated like.
		SoapObject request;
		String SOAP_ACTION = ACTION + "UserLikedVideo";
		String res = null;
		try {
			request = new SoapObject(NAME_SPACE, "UserLikedVideo");
			request.addProperty("UserID",User.getInstance().getUserId() == null ? "" : User.getInstance().getUserId());
			request.addProperty("VideoID", VideoID);
			// IsLiked is a string value forwarded verbatim.
			request.addProperty("IsLiked",IsLiked);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";


			// Credential header built the same way as in the other authenticated calls.
			Element un,pwd;

			Element[] header = new Element[2];

			un =new Element().createElement("ns","un");
			pwd =new Element().createElement("ns", "pwd");
			un.addChild(Node.TEXT, User.getInstance().getUserId());
			pwd.addChild(Node.TEXT, User.getInstance().getToken());

			header[0] = un;
			header[1] = pwd;

			envelope.headerOut = header;
			envelope.setOutputSoapObject(request);

			AndroidHttpTransport httpTransport = new AndroidHttpTransport( ServiceURL);

			httpTransport .setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			httpTransport.debug = true;

			httpTransport.call(SOAP_ACTION, envelope);
			res = envelope.getResponse().toString();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Call Used to fetch all comments placed by User for specific Video.
	 * @param context
	 * @param VideoID
	 */
	public static String GetVideoComments( Context context,String VideoID) {

		// Sends no credential headers. The comments are requested with VideoID and an optional
		// UserID.
		SoapObject request;
		String SOAP_ACTION = ACTION + "GetVideoComments";
		String res = null;
		try {
			request = new SoapObject(NAME_SPACE, "GetVideoComments");
			request.addProperty("VideoID", VideoID);
			request.addProperty("UserID",User.getInstance().getUserId() == null ? "" : User.getInstance().getUserId());

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			envelope.setOutputSoapObject(request);

			AndroidHttpTransport httpTransport = new AndroidHttpTransport( ServiceURL);

			httpTransport .setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			httpTransport.debug = true;

			httpTransport.call(SOAP_ACTION, envelope);

			res = envelope.getResponse().toString();
		}catch (Exception e) {
			e.printStackTrace();

		}
		return res;
	}

	/**
	 * Call used to add or update a comment placed by User for specific Video.
	 * @param context
	 * @param CommentID
	 * @param VideoID
	 * @param Comment Field Information
	 */
	public static String InsertUpdateUserVideoComment( Context context,String CommentID, String VideoID, String Comment) {
		SoapObject request;
		String SOAP_ACTION = ACTION + "InsertUpdateUserVideoComment";
		String res = null;
		try {
			request = new SoapObject(NAME_SPACE, "InsertUpdateUserVideoComment");
			// A null CommentID is sent as "0", so the service always receives a value.
			request.addProperty("CommentID",CommentID == null ? "0" : CommentID);
			request.addProperty("VideoID",VideoID);
			request.addProperty("Comment",Comment);
			// UserID is read here without a null guard, unlike the read-only calls.
			request.addProperty("UserID",User.getInstance().getUserId());
			// The client IP is included with each comment write.
			request.addProperty("UserIPAddress",SAHelper.getIp(context));

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			// Credential header built the same way as in the other authenticated calls.
			Element un,pwd;

			Element[] header = new Element[2];

			un =new Element().createElement("ns","un");
			pwd =new Element().createElement("ns", "pwd");
			un.addChild(Node.TEXT, User.getInstance().getUserId());
			pwd.addChild(Node.TEXT, User.getInstance().getToken());

			header[0] = un;
			header[1] = pwd;

			envelope.headerOut = header;
			envelope.setOutputSoapObject(request);

			AndroidHttpTransport httpTransport = new AndroidHttpTransport( ServiceURL);

			httpTransport .setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			httpTransport.debug = true;

			httpTransport.call(SOAP_ACTION, envelope);

			res = envelope.getResponse().toString();

		} catch (Exception e) {
			e.printStackTrace();

		}
		return res;
	}
	/**
	 * Call used to update a Comment's Status
	 * @param context
	 * @param CommentID
	 * @param Status
	 */
	public static String UpdateUserVideoCommentStatus( Context context,String CommentID, String Status) {
		SoapObject request;
		String SOAP_ACTION = ACTION + "UpdateUserVideoCommentStatus";
		String res = null;
		try {
			request = new SoapObject(NAME_SPACE, "UpdateUserVideoCommentStatus");
			// Follows the same CommentID null-to-"0" rule as InsertUpdateUserVideoComment.
			request.addProperty("CommentID",CommentID == null ? "0" : CommentID);
			// Status is forwarded as a string. The values it accepts are defined by the service.
			request.addProperty("Status",Status);
			request.addProperty("UserID",User.getInstance().getUserId());
			request.addProperty("UserIPAddress",SAHelper.getIp(context));

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

			// Credential header built the same way as in the other authenticated calls.
			Element un,pwd;

			Element[] header = new Element[2];

			un =new Element().createElement("ns","un");
			pwd =new Element().createElement("ns", "pwd");
			un.addChild(Node.TEXT, User.getInstance().getUserId());
			pwd.addChild(Node.TEXT, User.getInstance().getToken());

			header[0] = un;
			header[1] = pwd;

			envelope.headerOut = header;
			envelope.setOutputSoapObject(request);

			AndroidHttpTransport httpTransport = new AndroidHttpTransport( ServiceURL);

			httpTransport .setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			httpTransport.debug = true;

			httpTransport.call(SOAP_ACTION, envelope);

			// Returns the response text, or null if the call failed.
			res = envelope.getResponse().toString();

		} catch (Exception e) {
			e.printStackTrace();

		}
		return res;
	}
}
