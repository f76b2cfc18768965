package com.solnorix.utils;

import com.solnorix.model.AdData;

import java.util.Comparator;

public class PositionComparator implements Comparator<AdData> {
    @Override
    public int compare(AdData lhs,
                       AdData rhs) {

        // A null entry or a non-positive position sorts first on the left side; equal positions,
        // or two null or non-positive entries, compare as equal and return 0.
        int result = 1;
        if(lhs != null && lhs.position > 0){
            if(rhs != null && rhs.position > 0){
                if(lhs.position > rhs.position){
                    result = 1;
                }
                else if(lhs.position < rhs.position){
                    result = -1;
                }
                else {
                    result = 0;
                }
            }
        }
        else {
            result = (rhs != null && rhs.position > 0) ? -1 : 0;
        }
        return result;
    }
}
