/*
 * Feeds a list or grid with one inflated row per image resource id, and each row shows only its
 * image; the names list is stored but never read here.
 */
package com.evrifen.videoeditor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrifen.videoeditor.R;

import java.util.ArrayList;

public class EditItemAdapter extends BaseAdapter {

	ArrayList<String> dEditName;
	ArrayList<Integer> dEditImage;
	private LayoutInflater inflater = null;
	Context context;

	public EditItemAdapter(Activity mainActivity, ArrayList<String> EditName, ArrayList<Integer> EditImage) {
		dEditName = EditName;
		context = mainActivity;
		dEditImage = EditImage;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * The row count follows the image list, so a names list of a different length does not change
	 * how many rows appear.
	 */
	public int getCount() {
		return dEditImage.size();
	}

	/**
	 * Returns the position itself, so callers get an Integer index rather than a name or an image
	 * id.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder = new Holder();
		View rowView;

		rowView = inflater.inflate(R.layout.list_edititem, null);

		holder.img = (ImageView) rowView.findViewById(R.id.imageView1);
		holder.img.setImageResource(dEditImage.get(position));

		return rowView;

	}

	public class Holder {
		ImageView img;
		TextView tv;
	}

}
