/*
 * Serializable holder for three strings, provice, city and dirc, all set together by the
 * constructor and each replaceable through its own setter. No field is checked, so any of them may
 * be null.
 */
package kankan.wheel.widget.model;

import java.io.Serializable;

public class Mymodel implements Serializable {  
      
    /**
     * A fixed id keeps previously serialized objects readable after recompiles, as long as it
     * stays unchanged.
     */
    private static final long serialVersionUID = -5443743221018379410L;  
    private String provice;  
    private String city;  
    private String dirc;  
  
    public Mymodel(String provice, String city, String dirc) {  
  
        this.provice = provice;  
        this.city = city;  
        this.dirc = dirc;  
    }  
  
    public String getProvice() {  
        return provice;  
    }  
  
    public void setProvice(String provice) {  
        this.provice = provice;  
    }  
  
    public String getDirc() {  
        return dirc;  
    }  
  
    public void setDirc(String dirc) {  
        this.dirc = dirc;  
    }  
  
    public String getCity() {  
        return city;  
    }  
  
    public void setCity(String city) {  
        this.city = city;  
    }  
  
}
