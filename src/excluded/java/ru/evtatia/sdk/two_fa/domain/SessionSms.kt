package ru.evtatia.sdk.two_fa.domain

import android.os.Parcel
import android.os.Parcelable

import org.threeten.bp.LocalDateTime

/**
 * Represents a session for a multi-factor authentication process using a phone number.
 *
 * This class extends the [Session] class and implements the [Parcelable] interface, making it suitable for transferring
 * session information between different components of an Android application.
 *
 * @property type The type of the session.
 * @property validUntil The date and time until which the session is valid.
 * @property nextAvailableFrom The date and time from which the next request can be sent.
 * @property phone The phone number, with which need authenticate.
 * @property codeLength The length of the code.
 * @param attemptsLeft Remaining number of attempts to complete authentication with this session.
 */
data class SessionSms(
    override val type: SessionType,
    override val validUntil: LocalDateTime,
    override val nextAvailableFrom: LocalDateTime,
    val phone: String,
    val codeLength: Int,
    val attemptsLeft: Int
) : Session(), Parcelable {
    companion object {
        /**
         * Creator object for the [Parcelable] implementation.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SessionSms> = Creator()
    }

    /**
     * Reads [SessionSms] instances back from a [Parcel] in the order written by [writeToParcel].
     */
    class Creator : Parcelable.Creator<SessionSms> {

        /**
         * Creates a new instance of the [SessionSms] class from a [Parcel].
         *
         * @param parcel The Parcel from which to read the data.
         * @return The new instance of [SessionSms] created from the Parcel.
         */
        override fun createFromParcel(parcel: Parcel) = SessionSms(
            type = SessionType.CREATOR.createFromParcel(parcel),
            validUntil = parcel.readSerializable() as LocalDateTime,
            nextAvailableFrom = parcel.readSerializable() as LocalDateTime,
            phone = parcel.readString()!!,
            codeLength = parcel.readInt(),
            attemptsLeft = parcel.readInt()
        )

        /**
         * Creates an array of [SessionSms] objects.
         *
         * @param size The size of the array to create.
         * @return An array of [SessionSms] objects.
         */
        override fun newArray(size: Int) = arrayOfNulls<SessionSms>(size)
    }

    /**
     * Describes the kinds of special objects contained in this Parcelable instance marshaled representation.
     *
     * For [SessionSms] instances, this method returns 0 since it does not contain any file descriptors.
     *
     * @return A bitmask indicating the set of special object types marshaled by this Parcelable object instance.
     */
    override fun describeContents(): Int = 0

    /**
     * Flattens this object in to a Parcel.
     *
     * This method writes the properties of the [SessionSms] instance into the given [Parcel], so it can be
     * unmarshalled later with the [CREATOR].
     *
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. This can typically be 0 or [PARCELABLE_WRITE_RETURN_VALUE].
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Write order must match Creator.createFromParcel field for field. Reordering or adding a
        // field here without the same change there shifts every later read.
        type.writeToParcel(dest, flags)
        // Both timestamps are written with Java serialization, so the reader casts them back to
        // LocalDateTime.
        dest.writeSerializable(validUntil)
        dest.writeSerializable(nextAvailableFrom)
        // The reader asserts this string is non-null, which holds because phone is a non-null
        // property.
        dest.writeString(phone)
        // codeLength and attemptsLeft are written as plain ints, with no range check on either
        // side.
        dest.writeInt(codeLength)
        dest.writeInt(attemptsLeft)
    }
}
