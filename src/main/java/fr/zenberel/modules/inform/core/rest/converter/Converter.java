/*
 * Turns the sheets received from the server into the app's sheet model, one sheet for each DTO and
 * in the same order. Each status key is resolved against the given configuration, which falls back
 * to the local Draft status.
 */
package fr.zenberel.modules.inform.core.rest.converter;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import fr.zenberel.modules.inform.core.model.InformConfiguration;
import fr.zenberel.modules.inform.core.model.InformSheet;
import fr.zenberel.modules.inform.core.rest.dto.SheetDTO;

import java.util.ArrayList;

public class Converter {

	public static ArrayList<InformSheet> convert(ArrayList<SheetDTO> dtos, InformConfiguration conf, Context context) {
		ArrayList<InformSheet> informs = new ArrayList<>();
		// A null input gives an empty list rather than null, so callers can iterate without
		// checking.
		if (dtos == null) {
			return informs;
		}
		for (SheetDTO dto : dtos) {
			InformSheet sheet = new InformSheet();
			sheet.setAddress(dto.getAddress());
			// A nonzero subcategory is the more specific one and wins. For example, category 12
			// with subCategory 0 stores 12, while category 12 with subCategory 34 stores 34.
			if (dto.getSubCategory() != 0) {
				sheet.setCategory(dto.getSubCategory());
			} else {
				sheet.setCategory(dto.getCategory());
			}
			sheet.setDate(dto.getCreationDate());
			sheet.setDescription(dto.getComment());
			// A position of exactly (0, 0) is read as no location, so the sheet's LatLng stays
			// unset.
			if (dto.getLatitude() != 0 || dto.getLongitude() != 0) {
				sheet.setLatLng(new LatLng(dto.getLatitude(), dto.getLongitude()));
			}
			sheet.setStatus(conf.getStatus(dto.getStatus(), context));
			if (dto.getImages() != null) {
				for (String url : dto.getImages()) {
					sheet.getPhotos().add(url);
				}
			}
			sheet.setServiceNote(dto.getServiceNote());
			informs.add(sheet);
		}
		return informs;
	}

}
