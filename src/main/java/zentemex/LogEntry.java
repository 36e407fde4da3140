package zentemex;

import app.fennerel.auth.User;

import java.util.Calendar;
import java.util.List;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@NamedQueries({
    @NamedQuery(name = "LogEntry.findAllLogEntries", query = "SELECT l FROM LogEntry l"),
    @NamedQuery(name = "LogEntity.findByUserId", query = "SELECT l FROM LogEntry l WHERE l.user.userid = :userid")
})
@Getter
@NoArgsConstructor
public class LogEntry {
    /** The export's "Id"; an entry made without one (id 0) gets a generated id */
    @Id
    @GeneratedValue
    int id;
    @ManyToOne
    User user;
    @Temporal(TemporalType.DATE)
    Calendar handelsDag;
    @Temporal(TemporalType.DATE)
    Calendar oppgjorsDag;
    String type;
    String verdiPapir;
    int amount;
    double kurs;
    double price;
    String result;
    @Setter
    String comment;
    @Setter
    @ElementCollection(fetch = FetchType.EAGER)
    List<String> tags;

    public LogEntry(int id, User user, Calendar handelsDag, Calendar oppgjorsDag, String type, String verdiPapir,
                    int amount, double kurs, double price, String result, String comment) {
        this.id = id;
        this.user = user;
        this.handelsDag = handelsDag;
        this.oppgjorsDag = oppgjorsDag;
        this.type = type;
        this.verdiPapir = verdiPapir;
        this.amount = amount;
        this.kurs = kurs;
        this.price = price;
        this.result = result;
        this.comment = comment;
    }
}
