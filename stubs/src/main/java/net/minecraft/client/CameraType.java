// Stand-in for Minecraft 1.21.1's net.minecraft.client.CameraType (not the real enum): the three view modes.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON(true, false),
    THIRD_PERSON_BACK(false, false),
    THIRD_PERSON_FRONT(false, true);

    private final boolean firstPerson;

    CameraType(boolean firstPerson, boolean mirrored) {
        // The mirrored flag is dropped and there is no isMirrored, unlike Minecraft.
        this.firstPerson = firstPerson;
    }

    public boolean isFirstPerson() {
        return firstPerson;
    }
}
