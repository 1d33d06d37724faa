/*
 * Holds the state of the current inventory session in static fields that other code reads and
 * writes directly, plus yes/no checks over that state. Address and validation attempt counters are
 * compared against fixed limits of two. cleanAddressmentValues resets only the per-address values
 * and leaves the session fields alone. The mode, control, validation and device checks dereference
 * inventory, control, validateAddressment and modelDevice, so each of those must be set before its
 * check is called, or it throws NullPointerException.
 */
package br.com.dorterix.arkoci.utils;

import br.com.dorterix.arkoci.persistence.beans.ControlEnum;
import br.com.dorterix.arkoci.persistence.beans.Inventory;
import br.com.dorterix.arkoci.persistence.beans.InventoryTypeEnum;
import br.com.dorterix.arkoci.persistence.beans.ScapeValidationEnum;

public class ArkoFlashStorage {
  
    public static Inventory inventory;
    public static String lastBarcode = "";
    public static int userID;
    public static boolean verifyInventoryLoad;
    public static String addressment;
    public static int addressmentID;
    public static int addressTimes;
    public static int validationTimes;
    public static int validationGlobalTimes;
    public static ControlEnum control;
    /**
     * Both the address limit and the local validation limit use this value, so after two
     * increments, for example addressTimes = 2, the check reports exceeded.
     */
    private final static int LOCAL_TIMES = 2;
    private final static int GLOBAL_TIMES = 2;
    public static String validateAddressment;
    public static String modelDevice;
    public static String isAddressmentException;
    public static boolean compareBase;
    public static String username;
    
    private ArkoFlashStorage() {

    }

    public static boolean isLimitAddressExceed() {
        return addressTimes >= LOCAL_TIMES;
    }

    public static boolean isLocalValidationExceed() {
        return validationTimes >= LOCAL_TIMES;
    }

    public static boolean isGlobalValidationExceed() {
        return validationGlobalTimes >= GLOBAL_TIMES;
    }

    public static boolean isInventoryStopped() {
        // Any control other than PLAY counts as stopped. The comparison is between upper-cased
        // names, so it does not depend on letter case.
        return !control.name().toUpperCase().equals(ControlEnum.PLAY.toString().toUpperCase());
    }
    
    public static boolean isAddressmentException() {
        return "SIM".equals(isAddressmentException);
    }
    
    /**
     * Both checks return false while the field is null, for example right after
     * cleanAddressmentValues, so this method is not the negation of isAddressmentException().
     */
    public static boolean isNotAddressmentException() {
        return "NAO".equals(isAddressmentException);
    }
    
    public static boolean isVarredura() {
        // Compares the inventory's type text with the enum name, ignoring case.
        return InventoryTypeEnum.VARREDURA.toString().toUpperCase().equals(inventory.getTipoInventario().toUpperCase());
    }
    
    public static boolean isSemiVarredura() {
        return InventoryTypeEnum.SEMIVARREDURA.toString().toUpperCase().equals(inventory.getTipoInventario().toUpperCase());
    }

    public static boolean isValidateAddressment() {
        return ScapeValidationEnum.ATIVA.toString().toUpperCase().equals(validateAddressment.toUpperCase());
    }
    
    public static boolean isStrangeDevice(){
        return "samsung".equals(modelDevice.toLowerCase()) || "ulefone".equals(modelDevice.toLowerCase()) || "lge".equals(modelDevice.toLowerCase()) || "lg".equals(modelDevice.toLowerCase());
    }

    /**
     * Leaves inventory, userID, control, lastBarcode and username untouched, so a new address can
     * begin without losing the session.
     */
    public static void cleanAddressmentValues() {
        addressment = null;
        addressTimes = 0;
        validationTimes = 0;
        validationGlobalTimes = 0;
        addressmentID = 0;
        isAddressmentException = null;
    }

}
