/*
 * Holds one photo entry that is either a local image, identified by an int, or a remote image
 * given by a URL string, plus a flag marking which kind it is. The class does not check that the
 * flag agrees with the value that is filled.
 */
package app.image.model;

public class PhotoItem {

	
	private String image_url;
	private int local_image;
	private boolean islocal_image;
	public PhotoItem(int ID, boolean IsLocal, String URL)
	{
		image_url = URL;
		local_image = ID;
		islocal_image = IsLocal;
	}
	public String getImage_url() {
		return image_url;
	}
	public int getLocal_image() {
		return local_image;
	}
	public boolean islocal_image() {
		return islocal_image;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public void setIslocal_image(boolean islocal_image) {
		this.islocal_image = islocal_image;
	}
	public void setLocal_image(int local_image) {
		this.local_image = local_image;
	}
	
	
}
