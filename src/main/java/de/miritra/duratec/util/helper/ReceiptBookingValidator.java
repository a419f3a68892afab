package de.miritra.duratec.util.helper;

import android.util.Log;

import de.miritra.duratec.entity.Receipt;

import java.util.ArrayList;

/**
 * Helper Clalss to check if a receipt can get minus booking or add booking or both
 */
public class ReceiptBookingValidator {

    private static final int BTYPE_MINUS = 1;
    private static final int BTYPE_ADD = 2;
    private static final int BTYPE_ALL = 3;



    /**
     * Positions up to and including receiptList.size() are never valid. Higher positions map to headItemList
     * index potision - receiptList.size() - 1, e.g. 4 receipts, position 5 gives index 0.
     */
    public boolean isBookingValid(ArrayList<Receipt> headItemList, ArrayList<Receipt> receiptList, int potision){
        if(headItemList.size() > 0){

            if(potision <= receiptList.size())
                return false;
            else{
                return isNewBookingValid(headItemList, potision - receiptList.size()-1, BTYPE_ALL);
            }

        }
        return false;

    }

    public boolean isMinusBookingValid(ArrayList<Receipt> headItemList, ArrayList<Receipt> receiptList, int potision){
        if(headItemList.size() > 0){
            if(potision <= receiptList.size()) {
                return false;
            }
            else{
                return isNewBookingValid(headItemList,potision - receiptList.size()-1,BTYPE_MINUS);
            }

        }
        return false;

    }


    /**
     * Only category 1 entries qualify. A minus booking needs nothing more. Otherwise an "F" entry
     * whose factor is not "0" is rejected, and the position must not lie before the last "D"
     * entry.
     */
    private boolean isNewBookingValid (ArrayList<Receipt> headItemList,int position,int bookingType){
        Receipt newReceipt = headItemList.get(position);
        if(newReceipt.getCategory() ==  1){
            if(bookingType == BTYPE_MINUS)
                return true;
            if(newReceipt.getType().equals("F") && !newReceipt.getFactor().contentEquals("0")){
                return false;
            }
            return isPositionBeforeDiscound(position,headItemList);
        }else{
            return false;
        }
    }


    /**
     * Check if the position is not before the last discount in the list
     */
    public boolean isPositionBeforeDiscound(int position, ArrayList<Receipt> headItemList){
        boolean postionBack = false;
        // With no "D" entry this stays 0, so every position passes.
        int discoundPosition = 0;
        for(int i = 0; i<headItemList.size();i++){
            if(headItemList.get(i).getType().equals("D")){
                discoundPosition = i;
            }
        }
        Log.v("ReceiptBookingValidator","discountposition "+discoundPosition+" position "+position);

        if(discoundPosition <= position){
            postionBack = true;
        }

        return postionBack;
    }
}
