package com.bellebex.youyi.common.bean;

import java.io.Serializable;

/**
 * 传递照片的数据
 *
 */
public class ImageItem implements Serializable{
	
	/** 图片的id */
	public String imageId;
	/** 缩略图的路径 */
	public String thumbnailPath;
	/** 图片的路径 */
	public String imagePath;


}
