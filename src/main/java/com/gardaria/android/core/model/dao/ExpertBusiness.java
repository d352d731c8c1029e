/*
 * Persists Expert records through the ExpertDao instance and prepares their images for display:
 * the detail, preview and gallery images each get a preferred width and a stored-on-device flag
 * that depends on whether their file is in the image directory. It also lists all experts and
 * joins image api ids into a comma-separated string.
 */
package com.gardaria.android.core.model.dao;

import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.dao2.ExpertDao;

import java.util.ArrayList;
import java.util.List;

public class ExpertBusiness extends BaseDao<Expert> {
	public ExpertBusiness() {
		super(ExpertDao.getInstance());
	}

	public void updateImages(Expert expert) {
		ImageBusiness ib = new ImageBusiness();
		if (expert.getDetailImage() != null) {
			Image detailImage = expert.getDetailImage();
			
			detailImage.setPreferredWidth(220);
			detailImage.setIsStoredOnDevice(ib.hasImageFile(ib.getImageFileName(detailImage)));
		}
		
		if ( expert.getPreviewImage() != null ){
			Image previewImage = expert.getPreviewImage();
			
			previewImage.setPreferredWidth(71);
			previewImage.setIsStoredOnDevice(ib.hasImageFile(ib.getImageFileName(previewImage)));
		}
		
		List<Image> gifs = ((ExpertDao) dao).loadGalleryImages(expert);
		for ( Image gif: gifs ){
			gif.setPreferredWidth(210);
			gif.setIsStoredOnDevice(ib.hasImageFile(ib.getImageFileName(gif)));
		}
	}

	public List<Expert> loadAllExperts() {
		return dao.findAll();
	}

	/**
	 * Commas go only between ids, so images with api ids 4 and 9 give "4,9", and an empty list
	 * gives an empty string.
	 */
	public String joinImageIds(ArrayList<Image> imageList) {
		String imageIds = "";

		for (int i = 0; i < imageList.size(); i++) {
			Image image = imageList.get(i);
			imageIds += String.valueOf(image.getApiId());
			if (i < imageList.size() - 1)
				imageIds += ",";
		}
		return imageIds;
	}
}
