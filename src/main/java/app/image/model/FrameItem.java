package app.image.model;

import android.graphics.Bitmap;
import android.net.Uri;

public class FrameItem {

	/**
	 * ImagePath is stored independently of IsLocal. Nothing ties it to the local or network case.
	 */
	private Uri ImagePath;
	private String Image_Url;
	private Bitmap LocalImage;
	private Bitmap FrontLayer;
	/**
	 * MaskLayer is an int, unlike FrontLayer, which is a Bitmap.
	 */
	private int MaskLayer;
	private boolean IsLocal;
	
	/**
	 * FrameItem holds a Local/Network Image Resource together with a Mask layer and a Front Layer
	 * 
	 * A local item uses LocalImage, a network item keeps its address in Image_Url
	 * 
	 * MaskLayer holds the mask layer resource
	 * 
	 * FrontLayer holds the Front Layer Image
	 * 
	 */
	public FrameItem(Uri photoresource, Bitmap LocalImage, boolean islocal, String Url, Bitmap FrontImage, int MaskLayer)
	{
		// Values are stored as given, with no null checks. Bitmaps are shared by reference, so
		// recycling one elsewhere affects this item.
		this.ImagePath = photoresource;
		this.LocalImage = LocalImage;
		this.IsLocal = islocal;
		this.Image_Url = Url;
		this.FrontLayer = FrontImage;
		this.MaskLayer = MaskLayer;
	}
	public Bitmap getFrontLayer() {
		return FrontLayer;
	}
	public Uri getImagePath() {
		return ImagePath;
	}
	public String getImage_Url() {
		return Image_Url;
	}
	public Bitmap getLocalImage() {
		return LocalImage;
	}
	public int getMaskLayer() {
		return MaskLayer;
	}
	/**
	 * Setters change fields one at a time. Nothing keeps IsLocal consistent with which of
	 * LocalImage and Image_Url is set.
	 */
	public boolean isLocal() {
		return IsLocal;
	}
	public void setFrontLayer(Bitmap frontLayer) {
		FrontLayer = frontLayer;
	}
	public void setImagePath(Uri imagePath) {
		ImagePath = imagePath;
	}
	public void setImage_Url(String image_Url) {
		Image_Url = image_Url;
	}
	public void setLocal(boolean isLocal) {
		IsLocal = isLocal;
	}
	public void setLocalImage(Bitmap localImage) {
		LocalImage = localImage;
	}
	public void setMaskLayer(int maskLayer) {
		MaskLayer = maskLayer;
	}
	
}
