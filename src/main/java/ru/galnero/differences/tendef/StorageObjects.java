/*
 * Static slots for four storage-object wrappers plus a static instance field, and a helper that
 * loads one wrapper through a given Storage. Nothing here assigns the static fields, so they stay
 * null until set. loadStorage passes fixed flag values (false, true, true) to Storage.load and
 * returns its result directly.
 */
package ru.galnero.differences.tendef;

import com.google.gson.GsonBuilder;

import ru.galnero.differences.tendef.locale.Storage;
import ru.galnero.differences.tendef.locale.StringResources;
import ru.galnero.differences.tendef.locale.StringResourcesDeserializer;
import ru.galnero.differences.tendef.sto.GameConfigsSTO;
import ru.galnero.differences.tendef.sto.GameParamsDefaultValuesProvider;
import ru.galnero.differences.tendef.sto.GameParamsSTO;
import ru.galnero.differences.tendef.sto.LevelsProgressSTO;
import ru.galnero.differences.tendef.sto.LevelsStatusSTO;
import ru.galnero.differences.tendef.sto.storage.IDefaultValuesProviderSTO;
import ru.galnero.differences.tendef.sto.storage.IStorageObject;
import ru.galnero.differences.tendef.sto.storage.STOWrapper;

/**
 * Holds the storage object wrappers and loads them from storage.
 */
public class StorageObjects {
    /**
     * Null until assigned; the constructor does not set it.
     */
    public static StorageObjects instance;

    //STO: STOrage Object
    public static STOWrapper<GameParamsSTO, GameParamsDefaultValuesProvider> gameParamsStorage;
    public static STOWrapper<GameConfigsSTO, IDefaultValuesProviderSTO> gameConfigsStorage;
    public static STOWrapper<LevelsStatusSTO, IDefaultValuesProviderSTO> levelsStatusStorage;
    public static STOWrapper<LevelsProgressSTO, IDefaultValuesProviderSTO> levelsProgressStorage;


    public StorageObjects() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(StringResources.class, new StringResourcesDeserializer());
        gsonBuilder.create();
    }

    public boolean loadStorage(Storage storage, STOWrapper<? extends IStorageObject, ? extends IDefaultValuesProviderSTO> stoWrapper){
       // All three flags are the same for every wrapper. Loading with other options means calling
       // storage.load directly.
       return storage.load(stoWrapper, false, true, true);

    }


}
