/*
 * Lists the image size keys with their pixel widths, ordered from widest to narrowest. That order
 * drives the best-fit search and the comma-joined size lists, which are built once at class load.
 */
package com.selrator.api.models;

public enum ImageSize {
    CL_F("cl-f", 940),
    CL_8("cl-8", 620),
    CL_6("cl-6", 460),
    CL_5("cl-5", 380),
    CL_4("cl-4", 300),
    CL_3("cl-3", 220),
    CL_2("cl-2", 140);

	/**
	 * Built after the constants exist. In declaration order it gives
	 * "cl-f,cl-8,cl-6,cl-5,cl-4,cl-3,cl-2".
	 */
	public static final String allImageSizes = getAllImageSizes();
	public static final String searchImageSizes = getSearchImageSizes();
    public String value;
    public int width;

    private ImageSize(String value, int width){
        this.value = value;
        this.width = width;
    }

    public static ImageSize getBestFitImageSize(int containerWidth){
        ImageSize bestFitImageSize = ImageSize.CL_F;
        // Walks from the widest size down, keeping the last size still at least as wide as the
        // container, and stops at the first narrower one. Example: width 400 passes 940, 620 and
        // 460, stops at 380, and returns cl-6. Any width above 940 gives cl-f, and any width at or
        // below 140 gives cl-2.
        for (ImageSize size : ImageSize.values()) {
            if (size.width < containerWidth) {
                break;
            } else {
                bestFitImageSize = size;
            }
        }
		return bestFitImageSize;
	}
	
	private static String getAllImageSizes(){
		StringBuilder sizes = new StringBuilder();
		for(ImageSize size : ImageSize.values()){
			if(sizes.length()>0){
				sizes.append(",");
			}
			sizes.append(size.value);
		}
		return sizes.toString();
	}

	private static String getSearchImageSizes(){
		StringBuilder sizes = new StringBuilder();
		for(ImageSize size : ImageSize.values()){
			// Keeps only widths below 500, giving "cl-6,cl-5,cl-4,cl-3,cl-2".
			if(size.width < 500){
				if(sizes.length()>0){
					sizes.append(",");
				}
				sizes.append(size.value);
			}
		}
		return sizes.toString();
	}

}
