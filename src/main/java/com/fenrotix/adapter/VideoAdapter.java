/*
 * Fills item_videolist rows from a list of Video objects, loading the user and preview images with
 * Glide and title-casing each title. Tapping a row opens ActVideoDetail3 with the whole list as
 * JSON and the row index, and the play button opens ActPlayVideo with an .mp4 address built from
 * the file name. When Type equals FrRecent.TYPE_mycinematograph, rows show a delete button that
 * asks for confirmation, checks connectivity and runs DeleteUserVideoView, whose success removes
 * the video and refreshes the list. setAlVideos must be called before the adapter is shown.
 */
package com.fenrotix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.fenrotix.cinematography.ActPlayVideo;
import com.fenrotix.cinematography.ActVideoDetail3;
import com.fenrotix.cinematography.R;
import com.fenrotix.fragment.FrRecent;
import com.fenrotix.framework.Video;
import com.fenrotix.helper.SAHelper;
import com.fenrotix.helper.WebHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<Video> alVideos;
	/**
	 * Set by the caller; it is forwarded to the detail screen and decides whether rows show the
	 * delete button.
	 */
	private String Type;

	public VideoAdapter(Context mContext,String Type) {
		this.mContext = mContext;
		this.Type = Type;
	}

	@Override
	public int getCount() {
		return alVideos.size();
	}

	@Override
	public Object getItem(int position) {
		return alVideos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void remove(int position){
		alVideos.remove(position);
		notifyDataSetChanged();
	}
	/**
	 * Used here only to be forwarded to ActVideoDetail3; only setPageindex changes it.
	 */
	private int Pageindex;

	public int getPageindex() {
		return Pageindex;
	}

	public void setPageindex(int pageindex) {
		Pageindex = pageindex;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		Holder hold;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_videolist, null);
			hold = new Holder();
			hold.loDetail = (RelativeLayout) convertView.findViewById(R.id.loDetail);
			hold.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			hold.ivPlaybutton = (ImageView) convertView.findViewById(R.id.ivPlaybutton);
			hold.lblTitle = (TextView) convertView.findViewById(R.id.lblTitle);
			hold.lblName = (TextView) convertView.findViewById(R.id.lblName);
			hold.lblCount = (TextView) convertView.findViewById(R.id.lblCount);
			hold.userImage = (ImageView) convertView.findViewById(R.id.userImage);
			hold.txtNoVideo = (TextView) convertView.findViewById(R.id.txtNoVideo);
			hold.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
			convertView.setTag(hold);	
		}else{
			hold = (Holder) convertView.getTag();
		}
		// Both images fall back to ic_background when loading fails; RESULT caching stores the
		// transformed image rather than the source.
		Glide.with(mContext)
				.load(alVideos.get(position).getUserimage())
				.error(R.drawable.ic_background)
				.diskCacheStrategy(DiskCacheStrategy.RESULT)
				.into(hold.userImage);
		Glide.with(mContext)
				.load(alVideos.get(position).getFilename())
				.error(R.drawable.ic_background)
				.diskCacheStrategy(DiskCacheStrategy.RESULT)
				.into(hold.ivImage);
		hold.lblTitle.setText(getTitleCase(alVideos.get(position).getTitle()));
		hold.lblName.setText(alVideos.get(position).getName());
		hold.lblCount.setText(alVideos.get(position).getLikes());

		// Listeners are set on every call, so a recycled row never keeps a listener bound to the
		// position it showed before.
		hold.loDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, ActVideoDetail3.class);
				mIntent.putExtra("Pageindex", Pageindex);
				mIntent.putExtra("Type", Type);
				mIntent.putExtra("currentIndex", position);
				// The detail screen gets the whole list plus currentIndex rather than the single
				// tapped video.
				mIntent.putExtra("video", new Gson().toJson(alVideos));
				mIntent.putExtra("url", WebHelper.WebURL);
				mContext.startActivity(mIntent);
			}
		});

		hold.ivPlaybutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ActPlayVideo.class);
				// Only the part before the first underscore is kept: a file name abc_thumb.jpg
				// gives abc.mp4, while one with no underscore keeps its full name, so clip.gif
				// gives clip.gif.mp4.
				intent.putExtra("url", alVideos.get(position).getFilename().split("_")[0]+".mp4");
				mContext.startActivity(intent);
			}
		});

		// Both branches set visibility because a recycled row keeps whatever visibility its
		// previous position left.
		if (Type.equals(FrRecent.TYPE_mycinematograph)){
			hold.ivDelete.setVisibility(View.VISIBLE);
		}else {
			hold.ivDelete.setVisibility(View.GONE);
		}

		hold.ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
						.setContentText("Do you want to delete this video?")
						.setCancelText("Cancel")
						.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
							}
						})
						.setConfirmText("Yes,delete it!")
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								// Connectivity is checked at confirm time; with no connection only
								// a toast shows and the list is unchanged.
								if (SAHelper.isConnectingToInternet(mContext)){
									new DeleteUserVideoView(position).execute();
								}else {
									Toast.makeText(mContext,"Internet is not availabe",Toast.LENGTH_LONG).show();
								}
								sDialog.dismiss();
							}
						}).show();
			}
		});

		// Only a GIFStatus of exactly "2" shows the play button; any other string shows the
		// no-video label instead.
		if (alVideos.get(position).getGIFStatus().equals("2")){
			hold.ivPlaybutton.setVisibility(View.VISIBLE);
			hold.txtNoVideo.setVisibility(View.GONE);
		}else {
			hold.ivPlaybutton.setVisibility(View.GONE);
			hold.txtNoVideo.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	class Holder{
		RelativeLayout loDetail;
		ImageView ivImage,ivPlaybutton,ivDelete,userImage;
		TextView lblTitle,lblName,lblCount,txtNoVideo;
	}

	public ArrayList<Video> getAlVideos() {
		return alVideos;
	}

	public void setAlVideos(ArrayList<Video> alVideos) {
		this.alVideos = alVideos;
	}

	/**
	 * Capitalises the first character of each space-separated word, leaves the rest unchanged and
	 * adds a space after every word. For example "hello  world" splits into hello, an empty word
	 * and world, giving "Hello  World " with a trailing space; split drops trailing empty words,
	 * so "hi " gives "Hi ".
	 */
	private String getTitleCase(String title)
	{
		String[] strArray = title.split(" ");
		StringBuilder builder = new StringBuilder();
		for (String s : strArray)
		{
			// empty words come from repeated spaces or an empty title
			if (s.isEmpty())
			{
				builder.append(" ");
				continue;
			}
			String cap = s.substring(0, 1).toUpperCase() + s.substring(1);
			builder.append(cap + " ");
		}
		return builder.toString();
	}

	/**
	 * Deletes the video at the given position, captured when the task is made, on the server. A
	 * result of "1" removes that video locally. Any other result shows the server's message.
	 */
	public class DeleteUserVideoView extends AsyncTask<Void, Void, String> {
		private Video video;
		public DeleteUserVideoView(int position) {
			this.video = alVideos.get(position);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params) {
			// Runs off the main thread; the server reply, or null, is passed to onPostExecute on
			// the main thread.
			String result = WebHelper.DeleteUserVideoView(mContext, video.getID());
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			// A null reply is logged here and is also reported by the toast in the final else
			// branch.
			if (result == null) {
				Log.i("result", "null");
			}
			if (result != null) {
				try {
					JSONObject mJsonObject = new JSONObject(result);
					// A reply that is not JSON or has no result field lands in the catch and is
					// shown as a toast.
					if (mJsonObject.getString("result").equals("1")) {
						// The video itself is removed, wherever an earlier delete has moved it.
						alVideos.remove(video);
						notifyDataSetChanged();
						new SweetAlertDialog(mContext, SweetAlertDialog.SUCCESS_TYPE)
								.setTitleText("Deleted!")
								.setContentText("Your smartflix  was deleted!")
								.setConfirmText("OK")
								.setConfirmClickListener(null)
								.show();
					} else {
						// Any result other than "1" needs a message field; without one, getString
						// throws and the catch shows the error.
						Toast.makeText(mContext, mJsonObject.getString("message"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					Toast.makeText(mContext, e.getMessage() + "error occure", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(mContext, "Some error occure on server.Sorry for inconvenience GetCinematographs", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
}
