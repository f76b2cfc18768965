package com.solnorix.utils;

import com.solnorix.model.AdData;

import java.util.Comparator;

public class PositionComparator implements Comparator<AdData> {
    @Override
    public int compare(AdData lhs,
                       AdData rhs) {

        // A null entry or a non-positive position sorts first on the left side; equal positions
        // return -1, so this does not follow the Comparator contract for equal elements.
        int result = 1;
        if(lhs != null && lhs.position > 0){
            if(rhs != null && rhs.position > 0){
                if(lhs.position > rhs.position){
                    result = 1;
                }
                else {
                    result = -1;
                }
            }
        }
        else {
            result = -1;
        }
        return result;
    }
}
