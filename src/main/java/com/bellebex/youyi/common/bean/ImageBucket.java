/*
 * Groups the images of one folder; the fields are public and count starts at 0, and nothing here
 * keeps count equal to imageList's size.
 */
package com.bellebex.youyi.common.bean;

import java.util.List;

/**
 * 封装图片所在的文件夹信息
 * 
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
