package app.fennerel.auth;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/** USER is a reserved word in SQL, so the table has another name. The password has no getter: it is never sent. */
@Entity
@Table(name = "AUTHUSER")
@NoArgsConstructor
@AllArgsConstructor
public class User {
    @Id
    @Getter
    String userid;
    String password;
    @ManyToMany(fetch = FetchType.EAGER)
    @Getter
    List<Group> groups;
}
