package app.fennerel.auth;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/** GROUP is a reserved word in SQL, so the table has another name */
@Entity
@Table(name = "AUTHGROUP")
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class Group {
    @Id
    String name;
}
