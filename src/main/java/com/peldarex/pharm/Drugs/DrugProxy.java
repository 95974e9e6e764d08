/*
 * Converts between drug names, numeric ids and positions, treating DrugNames.drugs and DrugIds.Ids
 * as parallel lists where one index refers to the same drug in both.
 */
package com.peldarex.pharm.Drugs;

public class DrugProxy {

    public static int getIdByName(String drugName){

        // The name's position in the names list selects the id string, which is then parsed to an
        // int.
        return Integer.valueOf(DrugIds.Ids.get(DrugNames.drugs.indexOf(drugName)));
    }

    public static String getNameById(int id){
        // The id is matched as its decimal text, so 42 matches "42" but not "042".
        return DrugNames.drugs.get(DrugIds.Ids.indexOf(String.valueOf(id)));
    }

    public static int getIndexByName(String drugName){
       return DrugNames.drugs.indexOf(drugName);
    }

    public static String getNameByIndex(int index){
        return DrugNames.drugs.get(index);
    }

    public static int getIdByIndex(int index){
        return Integer.valueOf(DrugIds.Ids.get(index));
    }
}
