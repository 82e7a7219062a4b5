package com.ixtedex.slide.show;

/**
 * Base of the editing screens (EditorActivity, KeyboardActivity); the shared logic is in
 * MasterAppCombatActivity.
 */
public class MasterActivity extends MasterAppCombatActivity {
}
