/*
 * Maps a boss's client-synced spell data to a cast state: 2 while casting a spell whose id
 * contains "barrage", 1 for any other cast, 0 otherwise.
 */
package com.raldetor.zoltraakcinematic.client;

import com.raldetor.zoltraakcinematic.entity.boss.QualBossEntity;

import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;
import io.redspace.ironsspellbooks.player.ClientMagicData;

public class QualClientHelper {
    public static int getSyncedSpellState(QualBossEntity boss) {
        // Missing data, no active cast, or any error thrown while reading it all yield 0.
        try {
            SyncedSpellData synced = ClientMagicData.getSyncedSpellData(boss);
            if (synced == null || !synced.isCasting()) {
                return 0;
            }
            String spell = synced.getCastingSpellId();
            if (spell != null && spell.contains("barrage")) {
                return 2;
            }
            return 1;
        } catch (Throwable ignored) {
            return 0;
        }
    }
}
