/*
 * Holds a fixed static table of five equipment entries, each pairing an index with an identifier
 * string, and looks entries up by identifier.
 */
package com.gardaria.android.core.model.dao;

import com.gardaria.android.core.model.TrainingEquipment;

public class EquipmentCatalog
{
	private static TrainingEquipment[] equipments = {
        new TrainingEquipment(0, "gym_equipment"),
        new TrainingEquipment(1, "free_weights"),
        new TrainingEquipment(2, "cardio_machines"),
        new TrainingEquipment(3, "bodyweight"),
        new TrainingEquipment(4, "special_equipment")
	};


    public TrainingEquipment[] getEquipments() {
		return equipments;
	}
	
	
	/**
	 * Scans every entry without breaking, so a repeated identifier would return the last match; an
	 * unknown or null identifier gives null.
	 */
	public TrainingEquipment findByIdentifier(String identifier) {
		TrainingEquipment result = null;

        final int size = getEquipments() != null ? getEquipments().length : 0;

		for(int i = 0; i < size; i++) {
			if (getEquipments()[i].getIdentifier().equals(identifier)) {
				result = getEquipments()[i];
			}
		}
		
		return result;
	}
}
