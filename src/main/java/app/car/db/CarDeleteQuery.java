/*
 * Supplies one fixed delete or update statement per kind for Room's shared statement, which reuses
 * the compiled statement across calls on the same instance.
 */
package app.car.db;

import androidx.room.SharedSQLiteStatement;

import com.prirotor.app.repository.AppDatabase;

public final class CarDeleteQuery extends SharedSQLiteStatement {
    public final int kind;

    public CarDeleteQuery(AppDatabase appDatabase, int kind) {
        super(appDatabase);
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        // Kinds 0, 2, 4 and 6 take one bound id, and kind 9 takes the favorite value and then the
        // id. The other kinds take no arguments, and any kind outside 0 to 9 clears Login.
        switch (this.kind) {
            case 0:
                return "DELETE FROM CarCapabilities WHERE id == ?";
            case 1:
                return "DELETE FROM CarCapabilities";
            case 2:
                return "DELETE FROM Car WHERE id == ?";
            case 3:
                return "DELETE FROM Car";
            case 4:
                return "DELETE FROM CarDetail WHERE id == ?";
            case 5:
                return "DELETE FROM CarDetail";
            case 6:
                return "DELETE FROM CarProperties WHERE idCar == ?";
            case 7:
                return "DELETE FROM CarProperties";
            case 8:
                return "DELETE FROM Favorite";
            case 9:
                return "UPDATE Favorite SET favorite = ? WHERE id = ?";
            default:
                return "DELETE FROM Login";
        }
    }
}
