/*
 * A person with an id, a name and a dealer company name, whose identity for equality and hashing
 * is the id alone.
 */
package sg.mitazo.auctions.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VRDPerson implements Serializable {
    @SerializedName("id")
    public Integer id;

    @SerializedName("name")
    public String name;

    @SerializedName("dealer_company_name")
    public String dealerCompanyName;

    /**
     * Two VRDPerson objects are equal when their ids are equal, even if their names differ.
     * Anything that is not a VRDPerson is unequal.
     */
    @Override
    public boolean equals(Object object)
    {
        boolean sameSame = false;

        if (object != null && object instanceof VRDPerson)
        {
            sameSame = this.id.equals(((VRDPerson) object).id);
        }

        return sameSame;
    }

    /**
     * Returns the id itself, which keeps hashCode consistent with equals, since equals also
     * compares only the id.
     */
    @Override
    public int hashCode()
    {
        return this.id;
    }
}
