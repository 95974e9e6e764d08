package com.peldarex.pharm.Drugs;

/**
 * Name and id lists must stay parallel: one index holds the same drug in both.
 */
public class DrugProxy {

    public static int getIdByName(String drugName){

        // An unknown name gives index -1, so get throws.
        String id = DrugIds.Ids.get(DrugNames.drugs.indexOf(drugName)).toString();
        return Integer.valueOf(id);
    }

    public static String getNameById(int id){
        return DrugNames.drugs.get(DrugIds.Ids.indexOf(String.valueOf(id))).toString();
    }

    public static int getIndexByName(String drugName){
       return DrugNames.drugs.indexOf(drugName);
    }

    public static String getNameByIndex(int index){
        return DrugNames.drugs.get(index).toString();
    }

    public static int getIdByIndex(int index){
        String id = DrugIds.Ids.get(index).toString();
        return Integer.valueOf(id);
    }
}
