/*
 * Checks a list of field maps holding validation_type, value, field_name and validation_message,
 * and returns field name to message for each failing field; an empty map means all passed.
 */
package com.si.aroundcaorle1.classes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocalValidationClass {
	private enum validationTypes {
		required
	}

	public Map<String, String> validateData(ArrayList<HashMap<String, String>> validationArray) {
		Map<String, String> validationMessages = new HashMap<String, String>();

		for (int index = 0; index < validationArray.size(); index++) {
			HashMap<String, String> arrayElement = validationArray.get(index);
			String sValidationType = arrayElement.get("validation_type");

			// valueOf throws IllegalArgumentException for any type other than required, and
			// NullPointerException when validation_type is absent.
			switch (validationTypes.valueOf(sValidationType)) {
			case required:
				if (arrayElement.get("value") == null || arrayElement.get("value").length() == 0 || arrayElement.get("value") == "") {
					// A later failing entry with the same field_name replaces the earlier message.
					validationMessages.put(arrayElement.get("field_name"), arrayElement.get("validation_message"));
				}
				break;
			default:
				break;
			}
		}

		return validationMessages;
	}
}
