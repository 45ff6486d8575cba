// Stand-in for Forge's ExistingFileHelper: the datagen helper that checks referenced files exist (passed through only).
package net.minecraftforge.common.data;

/**
 * Has no methods in this stub; Forge's ExistingFileHelper can check whether referenced resources
 * exist.
 */
public class ExistingFileHelper {
}
